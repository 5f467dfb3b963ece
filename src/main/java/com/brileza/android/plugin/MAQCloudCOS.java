/*
 * Moves files between the device and Tencent Cloud COS for a Cordova page: batch and single
 * uploads through QCloudCOSUtils, single and batch COS downloads, and batch downloads over plain
 * HTTP with OkHttp. Each entry point stores the page callback in mCallbackContext, and the failure
 * helpers and the handler report through it, so a new call redirects reports of one still running.
 * Batch uploads post each finished file's JSON object to handler, which collects them in result
 * until mSize are in. Batch downloads write into a dated folder under the external download
 * directory, checked with isInsideFolder, and end in zipDownloadedFolder, which casts mContext to
 * MainActivity.
 */
package com.brileza.android.plugin;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.utils.FileUtils;

import com.brileza.android.listener.CosDownloadInterface;
import com.brileza.android.listener.CosUploadInterface;
import com.brileza.android.util.CommonUtil;
import com.brileza.android.util.Path;
import com.brileza.android.util.QCloudCOSUtils;
import com.brileza.android.util.ToastUtils;
import com.brileza.android.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯云上传插件
 */
public class MAQCloudCOS {
	private static final String TAG = "Test MAQCloudCOS";

	/**
	 * Message codes for handler: 0 carries one finished upload's JSON object, 1 carries a
	 * downloaded file name.
	 */
	private static final int QCLOUD_UPLOAD_ACTION = 0;
	private static final int QCLOUD_DOWNLOAD_ACTION = 1;

	/**
	 * Callback of the latest call; the failure helpers, the handler and zipDownloadedFolder report
	 * through it.
	 */
	private CallbackContext mCallbackContext;
	/**
	 * Upload results of the current batch, renewed by qCloundFileUpload; success is sent when its
	 * length reaches mSize.
	 */
	private JSONArray result;
	private Context mContext;
	/**
	 * cosFileList of the current batch download; the per-file download methods read their entry
	 * from it by index.
	 */
	private JSONArray downloadFileArray;

	/**
	 * File count of the current batch, taken from the upload list or from cosFileList.
	 */
	private int mSize;
	/**
	 * COS batch successes so far; reset to 0 per COS batch, and reaching mSize triggers the zip.
	 */
	private int downloadedCount = 0;

	// 上传到 qcloud 是否需要显示进度提示
	private boolean isNeedShowuploadProgresss = false;
	/**
	 * Target of batch downloads, always ending with a separator, e.g. agentName "abc" gives
	 * <external>/download/abc followed by yyyyMMdd and the separator.
	 */
	private String downloadFolder = "";

	/**
	 * Outcome of the current file (COS path) or of the whole batch (HTTP path); written by
	 * callbacks and read after the download call returns.
	 */
	private boolean bDownloadResult = false;
	private boolean isAsyncUpload = true;

	/**
	 * Gathers batch upload results. Success is sent once, when the number of collected objects
	 * equals `mSize`. `QCLOUD_DOWNLOAD_ACTION` messages reach this handler but are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// new Handler() binds to the Looper of the thread that built this object, so messages
			// are handled there.
			super.handleMessage(msg);

			if (msg.what == QCLOUD_UPLOAD_ACTION) {
				JSONObject jsonObject = (JSONObject) msg.obj;
				result.put(jsonObject);
				// Equality fires success once per batch: with mSize 3 it is sent after the third
				// object. A failed file adds no object and reports its error itself.
				if (result.length() == mSize) {
					LOG.e(TAG, "upload callback success , result = " + result.toString());
					mCallbackContext.success(result);
				}
			}
		}
	};

	/**
	 * 批量上传多个文件。
	 * 
	 * @param callbackContext 带回结果对象
	 * @param context 上下文对象
	 * @param fileArray 文件列表数据
	 */
	private void qCloundFileUpload(final CallbackContext callbackContext, final Context context, String fileArray) {
		mCallbackContext = callbackContext;

		try {
			// A parse error here, or in any entry, lands in the catch and errors the page.
			JSONArray fileList = new JSONArray(fileArray);
			// result and mSize must be set before the first upload, because a finished upload may
			// post to handler at once.
			result = new JSONArray();
			mSize = fileList.length(); // 总共的文件个数
			for (int i = 0; i < fileList.length(); i++) {
				// Each call either posts the file's JSON object to handler or reports a failure
				// itself.
				upload2QCloud(context, fileList.getJSONObject(i));
			}
		} catch (JSONException e) {
			LOG.d(TAG, e.getMessage());
			mCallbackContext.error(e.getMessage());
		}
	}


	/**
	 * 批量下载多个文件。
	 * 
	 * @param callbackContext 带回结果对象
	 * @param context 上下文对象
	 * @param result 文件列表数据
	 */
	private void qCloundFilesDownload(final CallbackContext callbackContext, final Context context, String result) {
		// mContext is needed later by the catch block and by zipDownloadedFolder.
		this.mCallbackContext = callbackContext;
		this.mContext = context;

		try {
			JSONObject jsonObject = new JSONObject(result);
			// getString throws on a missing key, which the catch turns into an error with the
			// exception message.
			String agentName = jsonObject.getString("agentName");

			if (TextUtils.isEmpty(agentName)) {
				callbackContext.error("姓名不能为空");
				return;
			}

			// Each entry must carry a downloadUrl key, read later by downloadCOSFile.
			downloadFileArray = jsonObject.getJSONArray("cosFileList");
			mSize = downloadFileArray.length(); // 总共的文件个数
			// dealDownloadSuccess counts up from here and zips when the count equals mSize.
			downloadedCount = 0;
			if (mSize == 0) {
				callbackContext.error("未选择下载文件");
				return;
			}

			// The folder name is agentName plus today's date, so a second batch on the same day
			// shares the folder.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			downloadFolder = Environment.getExternalStorageDirectory()
					 + File.separator + "download" + File.separator
					+ agentName + formatter.format(new Date()) + File.separator;

			// Rejects an agentName such as "../x" whose canonical path resolves outside the
			// download directory.
			if (!isInsideFolder(new File(Environment.getExternalStorageDirectory(), "download"), new File(downloadFolder))) {
				callbackContext.error("姓名格式有误");
				return;
			}

			// The folder must exist before any file is written into it.
			FileUtils.makeDirs(downloadFolder);

			((MainActivity) context).runOnUiThread(() -> {
                String str = String.format("总共有%d个文件，正在下载第%d个文件", mSize, 1);

                ((MainActivity) context).initWorkLoadingProgress(str);
            });

			// Files go one at a time; the loop stops at the first failure, which has already been
			// reported.
			for (int i = 0; i < downloadFileArray.length(); i++) {
				// Reset per file so that, if no callback runs, the file counts as failed.
				bDownloadResult = false;

				if (!downloadCOSFile(context, i)) {
					break;
				}
			}
		} catch (Exception e) {
			// Any exception closes the progress dialog and errors the page with its message.
			LOG.d(TAG, e.getMessage());
			if (mContext instanceof MainActivity) {
				((MainActivity) mContext).runOnUiThread(() -> {
                    ((MainActivity) mContext).dismissProgressDialog();
                });
			}

			mCallbackContext.error(e.getMessage());
		}
	}


	/**
	 * 批量下载多个文件。
	 * 
	 * @param callbackContext 带回结果对象
	 * @param context 上下文对象
	 * @param result 文件列表数据
	 */
	private void httpFileListDownload(final CallbackContext callbackContext, final Context context, String result) {
		this.mCallbackContext = callbackContext;
		this.mContext = context;

		try {
			JSONObject jsonObject = new JSONObject(result);
			String agentName = jsonObject.getString("agentName");

			if (TextUtils.isEmpty(agentName)) {
				callbackContext.error("姓名不能为空");
				return;
			}

			downloadFileArray = jsonObject.getJSONArray("cosFileList");
			// No counter is reset here: this path decides the zip by bDownloadResult after the
			// loop, not by counting.
			mSize = downloadFileArray.length(); // 总共的文件个数

			if (mSize == 0) {
				callbackContext.error("未选择下载文件");
				return;
			}

			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			downloadFolder = Environment.getExternalStorageDirectory()
					 + File.separator + "download" + File.separator
					+ agentName + formatter.format(new Date()) + File.separator;

			if (!isInsideFolder(new File(Environment.getExternalStorageDirectory(), "download"), new File(downloadFolder))) {
				callbackContext.error("姓名格式有误");
				return;
			}

			FileUtils.makeDirs(downloadFolder);

			((MainActivity) context).runOnUiThread(() -> {
                String str = String.format("总共有%d个文件，正在下载第%d个文件", mSize, 1);

                ((MainActivity) context).initWorkLoadingProgress(str);
            });
            
			// Starts true; only a failed file turns it false.
			bDownloadResult = true;
			
			for (int i = 0; i < downloadFileArray.length(); i++) {
				// The bar shows files done so far: for the third of five files it shows number 3
				// with progress 2 of 5.
				dealDownloadProgress(context, i + 1, downloadFileArray.length(), i, downloadFileArray.length());

				if (!okhttpDownloadFile(context, i)) {
					bDownloadResult = false;
					break;
				}
			}
			
			// Zipping and the success callback happen only when every file downloaded.
			if (bDownloadResult) {
				zipDownloadedFolder();
			}
						
		} catch (Exception e) {
			LOG.d(TAG, e.getMessage());
			if (mContext instanceof MainActivity) {
				((MainActivity) mContext).runOnUiThread(() -> {
                    ((MainActivity) mContext).dismissProgressDialog();
                });
			}

			mCallbackContext.error(e.getMessage());
		}
	}


	/**
	 * Fetches entry currentIndex of downloadFileArray over HTTP into downloadFolder; every error
	 * is reported through dealDownloadFail and gives false, so the caller just stops.
	 */
	private boolean okhttpDownloadFile(Context context, int currentIndex) {
		if (context instanceof MainActivity) {
			((MainActivity) context).runOnUiThread(() -> {
                String str = String.format("总共有%d个文件，正在下载第%d个文件", mSize, currentIndex + 1);

                ((MainActivity) context).setProgressTitle(str);
            });
		}

		try {
			String downloadUrl = downloadFileArray.getJSONObject(currentIndex).getString("downloadUrl");	
			// The URL is decoded before its file name is taken, so a name with encoded characters
			// is saved decoded.
			downloadUrl = URLDecoder.decode(downloadUrl, "UTF-8");

			String fileName = FileUtils.getFileName(downloadUrl);

			File targetFile = new File(downloadFolder, fileName);
			// Rejects a file name whose canonical path leaves downloadFolder, e.g. one built from
			// "..".
			if (!isInsideFolder(new File(downloadFolder), targetFile)) {
				dealDownloadFail(mContext, "下载出错：文件名有误");
				return false;
			}
			
			Request request = new Request.Builder().url(downloadUrl).build();
            // A new client is built for each file.
            OkHttpClient client = new OkHttpClient();
            
            // 发送请求并获取响应
            Response response = client.newCall(request).execute();
            // An error status (404, 500...) is no file: the batch fails.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }

            // 获取响应体并复制到指定路径
            try (InputStream inputStream = response.body().byteStream();
                 FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                // Copies in 4096-byte chunks until read returns -1; try-with-resources closes both
                // streams even when the copy throws.
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
            }

		} catch (Exception e) {
			// Bad JSON, a bad URL, an HTTP status or an I/O error all become one failure report.
			dealDownloadFail(mContext, "下载出错：" + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * 下载文件，一次下载一个文件。
	 * 
	 * @param context 上下文对象
	 * @param currentIndex 当前处在的文件 index，0 开始
	 * @return 当前文件是否下载成功
	 * @throws Exception 抛出异常
	 */
	private boolean downloadCOSFile(Context context, int currentIndex) throws Exception {
		if (context instanceof MainActivity) {
			((MainActivity) context).runOnUiThread(() -> {
                String str = String.format("总共有%d个文件，正在下载第%d个文件", mSize, currentIndex + 1);

                ((MainActivity) context).setProgressTitle(str);
            });
		}

		// Missing downloadUrl throws out to the caller's catch.
		String downloadUrl = downloadFileArray.getJSONObject(currentIndex).getString("downloadUrl");	
		
		downloadUrl = URLDecoder.decode(downloadUrl, "UTF-8");

		downloadUrl = downloadUrl.replace("http://", "").replace("https://", "");

		int pos = downloadUrl.indexOf("/");

		if (pos == -1) {
			pos = 0;
		} else {
			pos += 1;
		}

		String cosUrl = downloadUrl.substring(pos);

		String fileName = FileUtils.getFileName(cosUrl);

		LOG.d(TAG, "currentIndex is  " + currentIndex + " , fileName is " + fileName + " , cosUrl is " + cosUrl);

		// The return value is whatever the callbacks last wrote to bDownloadResult before this
		// call returns; if none ran, the caller's false stands.
		QCloudCOSUtils.syncDownloadFile(context, cosUrl, downloadFolder, new CosDownloadInterface() {

			@Override
			public void downloadProgress(long progress, long max) {
				LOG.d(TAG, "progress is " + progress + " , max is " + max);
				// The dialog shows this file's 1-based number out of mSize with its byte progress.
				dealDownloadProgress(context, currentIndex + 1, mSize, progress, max);
			}

			@Override
			public void downloadFail(String errorMsg) {
				LOG.d(TAG, "downloadFail errorMsg is " + errorMsg);
				dealDownloadFail(context, String.format("下载%s文件出错，错误原因:%s", fileName, errorMsg));
				bDownloadResult = false;
			}

			@Override
			public void downloadSuccess(String fileName) {
				LOG.d(TAG, "downloadSuccess fileName is " + fileName);
				// dealDownloadSuccess may zip the folder and send success when this is the last
				// file.
				dealDownloadSuccess(fileName);
				bDownloadResult = true;
			}
		});

		return bDownloadResult;
	}

	
	/**
	 * 处理上传单个文件到 qcloud cos。
	 * 
	 * @param context 上下文对象
	 * @param jsonObject 上传的文件数据
	 * @throws JSONException 错误信息
	 */
	private void upload2QCloud(Context context, JSONObject jsonObject) throws JSONException {
		try {
			// A missing dataUrl throws to the outer catch, which reports a source file error.
			String filepath = jsonObject.getString("dataUrl");

			// An empty path errors the page with the entry's own JSON, without a toast.
			if (TextUtils.isEmpty(filepath)) {
				notifyUploadFailedWithoutToast(jsonObject);

				return;
			}

			// A remote URL is copied to filepath and counted as finished without uploading.
			if (filepath.startsWith("http://") || filepath.startsWith("https://")) { // 说明是从网络来，就不再需要上传到云上，自己本身就有云地址
				jsonObject.put("filepath", filepath);
				Message msg = Message.obtain();
				msg.what = QCLOUD_UPLOAD_ACTION;
				msg.obj = jsonObject;
				handler.sendMessage(msg);
				return;
			}

			File f = new File(filepath);

			// Anything that is not an existing regular file is reported the same way as an empty
			// path.
			if (!f.isFile() || !f.exists()) { // 本地文件不存在
				notifyUploadFailedWithoutToast(jsonObject);

				return;
			}

			// 生成唯一的文件名
			String cosPicName = UUID.randomUUID().toString().replace("-", "");
			String ext = FileUtils.getFileExtension(filepath);
			String generatedFileName = cosPicName + "." + ext;


			try {
				String memberId = jsonObject.getString("memberId");
				// 腾讯云上的路径名。
				String cosFileName = jsonObject.optString("filename") != null && !TextUtils.isEmpty(jsonObject.optString("filename"))
						 ? jsonObject.getString("filename") : generatedFileName;
				boolean isFromPhoneAlbum = false;
				// Cloud key: bucket folder, then memberId, then the file name.
				String cloudPath = String.format("%s/%s/%s", CommonUtil.getCosBucketFolderName(), memberId, cosFileName);
				String brilezaTmpPath = Environment.getExternalStorageDirectory() + File.separator + "aixintmp";

				// isFromPhoneAlbum is true when the file sits directly in the DCIM root or in the
				// aixintmp folder under external storage.
				if (TextUtils.equals(FileUtils.getFolderName(filepath), Path.DCIM_ROOT_PATH)
						|| TextUtils.equals(FileUtils.getFolderName(filepath), brilezaTmpPath)) {
					isFromPhoneAlbum = true;
				}

				QCloudCOSUtils.syncUploadFile(context, filepath, cloudPath, isFromPhoneAlbum, new CosUploadInterface() {

					@Override
					public void uploadProgress(long progress, long max) {
						notifyUploadProgress(context, progress, max);
					}

					@Override
					public void uploadFail(String errorMsg) {
						notifyUploadFail(context, errorMsg);
					}

					@Override
					public void uploadSuccess(String ret) {
						try {
							// 上传成功之后，把图片的路径放到jsonObject的filepath属性中
							if (!ret.startsWith("https://") && !ret.startsWith("http://")) {
								ret = "http://" + ret;
							}

							ret = ret.replace("https://", "http://");

							jsonObject.put("filename", generatedFileName);
							jsonObject.put("filepath", ret);
							jsonObject.put("cloudPath", cloudPath);

							Message msg = Message.obtain();
							msg.obj = jsonObject;
							msg.what = QCLOUD_UPLOAD_ACTION;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							notifyUploadFail(context, e.getMessage());
						}
					}
				});
			} catch (JSONException e) {
				// Reached when memberId is missing from the entry.
				notifyUploadFail(context, "获取用户信息的memberId出错！");
			}
		} catch (JSONException e1) {
			notifyUploadFail(context, "获取本地源文件出错！");
		}
	}


	// 通知 qcloud 上传失败
	private void notifyUploadFail(final Context context, final String errorMsg) {
		// Without a context or a callback nothing is shown or reported.
		if (context != null && mCallbackContext != null) {
			if (context instanceof MainActivity) {
				final MainActivity mainActivity = (MainActivity) context;
				// Toast, error and dialog dismissal run together on the UI thread; other contexts
				// get the toast and error on the calling thread.
				mainActivity.runOnUiThread(() -> {
                    Toast.makeText(mainActivity, errorMsg, Toast.LENGTH_LONG).show();
                    mCallbackContext.error(errorMsg);
                    mainActivity.dismissProgressDialog();
                });
			} else {
				Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
				mCallbackContext.error(errorMsg);
			}
		}
	}

	// qcloud 上传的进度提示
	private void notifyUploadProgress(final Context context, final long progress, final long max) {
		if (context instanceof MainActivity) {
			final MainActivity mainActivity = (MainActivity) context;
			mainActivity.runOnUiThread(() -> {
                mainActivity.showUploadProgressDialog(progress, max, true);
            });
		}
	}

	/**
	 * 上传单个文件到 cos，成功后返回去掉协议和域名的云端路径。
	 * @param callbackContext 带回结果对象
	 * @param context 上下文对象
	 * @param filepath 上传文件path
	 * @param memberId 用户id
	 */
	public void upload2QCloud2(CallbackContext callbackContext, final Context context, String filepath,
			String memberId) {
		this.mCallbackContext = callbackContext;

		// Every call uploads under a new random name in the member's folder.
		String cloudPath = String.format("%s/%s/%s", CommonUtil.getCosBucketFolderName(), memberId,
				UUID.randomUUID().toString().replace("-", "") + "." + FileUtils.getFileExtension(filepath));

		QCloudCOSUtils.asyncUploadFile(context, filepath, cloudPath, false, new CosUploadInterface() {

			@Override
			public void uploadProgress(long progress, long max) {
				notifyUploadProgress(context, progress, max);
			}

			@Override
			public void uploadFail(String errorMsg) {
				notifyUploadFail(context, errorMsg);
			}

			@Override
			public void uploadSuccess(String ret) {
				if (ret.contains("https://")) {
					ret = ret.replace("https://", "");
				} else if (ret.contains("http://")) {
					ret = ret.replace("http://", "");
				}

				if (ret.contains("/")) {
					ret = ret.substring(ret.indexOf("/"));
				}

				// Reports to the callback passed in, not to mCallbackContext.
				callbackContext.success(ret);
			}
		});
	}

	/**
	 * 文件下载
	 *
	 * @param callbackContext 带回结果对象
	 * @param context 上下文对象
	 * @param params 下载参数
	 */
	public void qCloundFileDownload(CallbackContext callbackContext, final Context context, String params) {
		this.mCallbackContext = callbackContext;

		String downloadUrl = "";

		try {
			JSONObject jsonObject = new JSONObject(params);
			downloadUrl = jsonObject.getString("downloadUrl");
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());

			// A missing downloadUrl ends the call here with an error.
			notifyDownloadFail(context, "获取cos下载地址有误！");

			return;
		}

		String realUrl = "";

		// Only http and https URLs fill realUrl; any other value leaves it empty, so cosPath is
		// empty too.
		if (downloadUrl.startsWith("http://")) {
			realUrl = downloadUrl.replace("http://", "");
		}
		if (downloadUrl.startsWith("https://")) {
			realUrl = downloadUrl.replace("https://", "");
		}

		int slashIndex = realUrl.indexOf("/");
		slashIndex = slashIndex == -1 ? 0 : slashIndex + 1;

		String cosPath = realUrl.substring(slashIndex);
		// Files go to the app cache path, which is created when missing.
		String savePath = Path.getCachePath();
		File f = new File(savePath);

		if (!f.exists()) {
			f.mkdirs();
		}

		QCloudCOSUtils.asyncDownloadFile(context, cosPath, savePath, new CosDownloadInterface() {

			@Override
			public void downloadProgress(long currentSize, long totalSize) {
				notifyDownloadProcess(context, currentSize, totalSize);
			}

			@Override
			public void downloadFail(String errorMsg) {
				notifyDownloadFail(context, errorMsg);
			}

			@Override
			public void downloadSuccess(String savePath) {
				// The page receives the saved path reported by the download.
				callbackContext.success(savePath);
			}

		});
	}

	// 通知 qcloud 下载失败
	private void notifyDownloadFail(Context context, String errorMsg) {
		// Unlike notifyUploadFail, this does not dismiss the progress dialog.
		if (context != null && mCallbackContext != null) {
			if (context instanceof MainActivity) {
				final MainActivity mainActivity = (MainActivity) context;
				mainActivity.runOnUiThread(() -> {
                    Toast.makeText(mainActivity, errorMsg, Toast.LENGTH_LONG).show();
                    mCallbackContext.error(errorMsg);
                });
			} else {
				Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
				mCallbackContext.error(errorMsg);
			}
		}
	}

	// 下载过程中的进度传递
	private void notifyDownloadProcess(Context context, long progress, long max) {
		LOG.d(TAG, "下载进度，current : " + progress + " , total : " + max);

		if (context instanceof MainActivity) {
			final MainActivity mainActivity = (MainActivity) context;
			mainActivity.runOnUiThread(() -> {
                mainActivity.showUploadProgressDialog(progress, max, false);
            });
		}
	}

	// 通知前端上传失败，不弹出提示
	private void notifyUploadFailedWithoutToast(JSONObject fileObject) {
		// Sends the failing entry's JSON object as the error, so the page can tell which file
		// failed.
		mCallbackContext.error(fileObject);
	}

	// 下载的进度传递.
	private void dealDownloadProgress(Context context, int currentIndex, int totalIndex, long progress, long max) {
		LOG.d(TAG, "下载进度，current : " + progress + " , total : " + max);
		if (context instanceof MainActivity) {
			final MainActivity mainActivity = (MainActivity) context;
			mainActivity.runOnUiThread(() -> {
				// Both indexes are passed as strings.
				mainActivity.showDownloadMultiFilesDialog(String.valueOf(currentIndex), String.valueOf(totalIndex),
						progress, max);
			});
		}
	}

	// 通知下载失败
	private void dealDownloadFail(Context context, final String errorMsg) {
		// The toast and dismissal run on the UI thread only for MainActivity, but the error is
		// sent from the calling thread for any context.
		if (context != null && mCallbackContext != null) {
			if (context instanceof MainActivity) {
				final MainActivity mainActivity = (MainActivity) context;
				mainActivity.runOnUiThread(() -> {
                    Toast.makeText(mainActivity, errorMsg, Toast.LENGTH_LONG).show();
                    mainActivity.dismissProgressDialog();
                });
			}

			mCallbackContext.error(errorMsg);
		}
	}

	// 判断目标路径是否位于指定目录之内
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		// The trailing separator stops a sibling from matching: with folder /sd/download,
		// /sd/download/abc passes, while /sd/downloadX and /sd/download itself fail. Canonical
		// paths resolve ".." first.
		String folderPath = folder.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(folderPath);
	}

	// Cos 批量下载 file 的时候，一个 file 下载成功的处理
	private void dealDownloadSuccess(String fileName) {
		// Posted as action 1, which handler ignores.
		Message msg = Message.obtain();
		msg.obj = fileName;
		msg.what = QCLOUD_DOWNLOAD_ACTION;
		handler.sendMessage(msg);

		downloadedCount++;

		// Only the success that brings the count to mSize zips; with mSize 3 the third success
		// does.
		if (downloadedCount == mSize) { // 所有的文件下载成功
			zipDownloadedFolder();
		}
	}

	// 批量下载全部成功：打包文件夹，并把文件夹路径返回给页面
	private void zipDownloadedFolder() {
		((MainActivity) mContext).runOnUiThread(() -> {
            ((MainActivity) mContext).dismissProgressDialog();
            ((MainActivity) mContext).showWaitingDialog();
        });
		// Zipped on the thread that finished the batch (the call's or the download's), not on the UI thread.
		ZipUtil.zipFolder(downloadFolder,
				FileUtils.getFolderName(downloadFolder) + ".zip");
		((MainActivity) mContext).runOnUiThread(() -> {
            ((MainActivity) mContext).dismissWaitingDialog();
            // The toast names the folder path, not the zip file, whose name is the folder name
            // plus ".zip".
            ToastUtils.showLongToast(String.format("下载完成，请在手机%s目录下面查看", downloadFolder));
        });
		// The page receives the folder path, with its trailing separator.
		mCallbackContext.success(downloadFolder);
	}
}
