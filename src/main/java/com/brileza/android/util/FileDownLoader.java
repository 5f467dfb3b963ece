/*
 * Downloads a file over HTTP GET into a directory, copying it in 8 KB chunks and reporting percent
 * progress after each chunk. downloadFile broadcasts progress as SYS_UPDATE intents through the
 * Context given to setContext, so that must be called first, and it returns a status string.
 * downloadFileWithGetMethod reports progress, success and errors through a FileDownloaderInterface
 * callback instead. Both decode the URL, create the directory if needed and refuse responses
 * without a Content-Length.
 */
package com.brileza.android.util;

import android.content.Context;
import android.content.Intent;

import com.brileza.android.listener.FileDownloaderInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class FileDownLoader {

	Context context;

	// 用来判断返回
	public static final int RETURN_SUCCESS = 0;
	public static final int RETURN_ERROR = 1;

	/**
	 * downloadFile returns RETURNERROR, RETURNSUCCESS or RETURNNOFILE.
	 */
	public static final String RETURNERROR = "error";
	public static final String RETURNSUCCESS = "end";
	public static final String RETURNNOFILE = "nofiles";
	public static final String HTTP_ERROR = "http_error";
	/**
	 * Connect and read timeouts in milliseconds: downloadFile uses the 30-second value and
	 * downloadFileWithGetMethod the 60-second one.
	 */
	public static final int TIMEOUT_SHORT = 30000;
	public static final int TIMEOUT_LONG = 60 * 1000;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String downloadFile(String url, String fileDir, String fileName) {
		File file = new File(fileDir);
		int fileLength = 0;
		if (!file.exists()) {
			file.mkdirs();
		}
		long length = 0;
		try {
			// The URL is percent-decoded before use; a result that is not a valid URL throws and
			// ends up in the outer catch.
			URL httpurl = new URL(URLDecoder.decode(url,"UTF-8"));
			HttpURLConnection con = (HttpURLConnection) httpurl.openConnection();
			con.setRequestMethod("GET");
			con.setConnectTimeout(TIMEOUT_SHORT);
			con.setReadTimeout(TIMEOUT_SHORT);
			con.setDoInput(true);
			con.setRequestProperty("Content-Type",
					"text/xml");
			boolean normal = con.getResponseCode() == HttpURLConnection.HTTP_OK;
			if (normal) {
				// The path is plain string concatenation, so fileDir must end with a separator.
				File httpFile = new File(fileDir + fileName);
				length = con.getContentLength();
				// -1 means the server sent no Content-Length. Percent progress needs that length,
				// so the download is refused and any earlier file at that path is removed.
				if (length == -1) {
					FileUtil.deleteSingleFile(new File(fileDir + fileName));
					return RETURNNOFILE;
				}
				// 读写过程中出错时不删除已写入的文件
				try (InputStream ins = con.getInputStream();
					 OutputStream out = new FileOutputStream(httpFile)) {
					if (ins != null) {
						byte[] buf = new byte[8 * 1024];
						int i = 0;
						while ((i = ins.read(buf)) != -1) {
							out.write(buf, 0, i);
							fileLength = fileLength + i;
							// Each chunk sends a SYS_UPDATE broadcast, so context must already be
							// set or this throws NullPointerException.
							mIntent = new Intent();
							mIntent.setAction("SYS_UPDATE");
							// The percentage is bytes so far over the total, with the double cast
							// avoiding integer division. For example, 4096 of 16384 bytes gives
							// 25.
							mIntent.putExtra("progress", (int)((double)fileLength / length * 100));
							context.sendBroadcast(mIntent);
						}
						out.flush();
					} else {
						return RETURNERROR;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return RETURNERROR;
				}
			} else {
				return RETURNERROR;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failures before streaming, such as a malformed URL or a connection error, delete any
			// file at the target path.
			FileUtil.deleteSingleFile(new File(fileDir + fileName));
			return RETURNERROR;
		}

		return RETURNSUCCESS;
	}

	/**
	 * Holds the latest progress broadcast; it is replaced on every chunk.
	 */
	private Intent mIntent;

	public void downloadFileWithGetMethod(String url, String fileDir, String fileName, FileDownloaderInterface downloadInf) {
		File file = new File(fileDir);
		int fileLength = 0;
		if (!file.exists()) {
			file.mkdirs();
		}
		long length = 0;
		try {
			URL httpurl = new URL(URLDecoder.decode(url,"UTF-8"));
			HttpURLConnection con = (HttpURLConnection) httpurl.openConnection();
			con.setRequestMethod("GET");
			con.setConnectTimeout(TIMEOUT_LONG);
			con.setReadTimeout(TIMEOUT_LONG);
			con.setDoInput(true);
			con.setRequestProperty("Content-Type",
					"text/xml");
			// The code is kept so that the error message below can include it.
			int responseCode = con.getResponseCode();
			boolean normal = responseCode == HttpURLConnection.HTTP_OK;
			if (normal) {
				File httpFile = new File(fileDir + fileName);
				length = con.getContentLength();
				if (length == -1) {
					FileUtil.deleteSingleFile(new File(fileDir + fileName));
					downloadInf.downloadError("文件不存在！！！");
					return;
				}
				// 读写过程中出错时不删除已写入的文件
				try (InputStream ins = con.getInputStream();
					 OutputStream out = new FileOutputStream(httpFile)) {
					if (ins != null) {
						byte[] buf = new byte[8 * 1024];
						int i = 0;
						while ((i = ins.read(buf)) != -1) {
							out.write(buf, 0, i);
							fileLength = fileLength + i;
							// The callback runs on the calling thread after every chunk, using the
							// same percent formula as downloadFile.
							downloadInf.downloadProgress((int)((double)fileLength / length * 100));
						}
						out.flush();
						// Success is reported only after the whole stream has been copied and
						// flushed.
						downloadInf.downloadSuccess();
					} else {
						downloadInf.downloadError("文件读写出错！！！");
						return;
					}
				} catch (Exception e) {
					downloadInf.downloadError("文件读写出错！！！" + e.getMessage());
					return;
				}
			} else {
				// Any status other than 200 ends here with the code reported; no file is created
				// or removed.
				downloadInf.downloadError("网络链接错误，错误码：" + responseCode);
				return;
			}
		} catch (Exception e) {
			FileUtil.deleteSingleFile(new File(fileDir + fileName));
			downloadInf.downloadError("未知错误，错误信息：" + e.getMessage());
			return;
		}
	}
}
