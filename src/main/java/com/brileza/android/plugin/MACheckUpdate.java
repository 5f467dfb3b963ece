/*
 * Checks for an app update, then for a web resource package update, downloads the package the
 * server offers, and either installs the APK or unpacks resources into the www folder. The flow is
 * chained: requestUpdateData first checks uploadFlag "1" (app). An up-to-date answer goes through
 * handleResponse to the NO_UPDATE handler case, which repeats the check with uploadFlag "2" and
 * the saved resource version. A "0" response shows a dialog; handleResponse then requests
 * permissions, and handleUpdate starts a background download whose progress arrives by the
 * "SYS_UPDATE" broadcast. Results return to the main-thread handler, which restarts the activity
 * after a resource update or launches the installer after an APK download.
 */
package com.brileza.android.plugin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.R;
import cn.zendatec.a.SafeThread;
import cn.zendatec.a.ThreadPool;

import com.brileza.android.bean.CheckDownloadResBean;
import com.brileza.android.constants.Permissions;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.util.CheckUpdateUtil;
import com.brileza.android.util.FileDownLoader;
import com.brileza.android.util.FileUtil;
import com.brileza.android.util.Path;
import com.brileza.android.util.PermissionHelper;
import com.brileza.android.util.ShareReferenceUtil;
import com.brileza.android.util.ZipUtil;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;

public class MACheckUpdate implements MaInterface {

    private static final String TAG = "Test MACheckUpdate";

    private MainActivity mainActivity;
    /**
     * Response waiting for permission; onAfterApplyAllPermission reads it because the permission
     * callback carries only an identifier.
     */
    private CheckDownloadResBean mResBean;

    private CallbackContext callbackContext;
    /**
     * Version of the package being downloaded. After a resource update it is saved as
     * "versionSaved", so the next resource check sends it instead of the default.
     */
    private String appUpdateVersion = "";

    /**
     * Handler message codes: NO_UPDATE carries the response bean in obj, and the other two carry
     * nothing.
     */
    private static final int NO_UPDATE = 0;
    private static final int DOWNLOAD_END = 1;
    private static final int DOWNLOAD_END_FULLDOSE = 2;
    /**
     * Created by showDownloadDialog before each download. The handler, the progress receiver and
     * dealUpdateFail all use it, so they must not run before a download has started.
     */
    private ProgressDialog progressDialog;

    /**
     * Bound to the main looper so results posted from the download thread can touch dialogs and
     * start activities.
     */
    private Handler handler = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NO_UPDATE:
                    CheckDownloadResBean checkDownloadResBean = (CheckDownloadResBean) msg.obj;

                    // An up-to-date app (uploadFlag 1) moves on to the resource check. It sends
                    // the version saved by the last resource update, or the built-in default when
                    // none is saved or it is empty.
                    if ("1".equals(checkDownloadResBean.getUploadFlag())) {
                        String versionSp = "V3.41.001.002";
                        if (ShareReferenceUtil.get(mainActivity, "versionSaved") != null && !"".equals(ShareReferenceUtil.get(mainActivity, "versionSaved").toString())) {
                            versionSp = ShareReferenceUtil.get(mainActivity, "versionSaved").toString();
                            LOG.d("Test", "versionSp11:" + versionSp);
                        }
                        LOG.d("Test", "versionSp22:" + versionSp);
                        requestUpdateData(versionSp, "2");
                    } else if ("2".equals(checkDownloadResBean.getUploadFlag())) {
                        if (callbackContext != null)
                            callbackContext.success("无版本更新");
                    }
                    break;
                case DOWNLOAD_END:
                    // Saving only while the dialog is showing ties the stored version to a
                    // download that ran in this process.
                    if (progressDialog.isShowing()) {
                        ShareReferenceUtil.save(mainActivity, "versionSaved", appUpdateVersion);
                    }
                    progressDialog.cancel();
                    if (callbackContext != null) {
                        callbackContext.success("更新完毕");
                    }

                    // Finishes and relaunches the activity with its own intent once the resource
                    // files have been copied.
                    Intent intent = mainActivity.getIntent();
                    mainActivity.finish();
                    mainActivity.startActivity(intent);
                    break;
                case DOWNLOAD_END_FULLDOSE:
                    //安装软件
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= 24) {
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".provider", new File(Path.getDownloadPath() + "android.apk"));
                        i.setDataAndType(uri, "application/vnd.android.package-archive");
                    } else {
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setDataAndType(Uri.fromFile(new File(Path.getRootPath() + "download/android.apk")), "application/vnd.android.package-archive");
                    }
                    mainActivity.startActivity(i);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts a check; the cast requires a MainActivity context. The callback is stored so every
     * later step, including the dialog buttons, can reply.
     */
    private void checkUpdate(CallbackContext callbackContext, Context context, String params) {
        mainActivity = (MainActivity) context;

        this.callbackContext = callbackContext;
        startCheck();

    }

    /**
     * Always starts with the app check (uploadFlag 1), sending a fixed version string as the
     * current one.
     */
    private void startCheck() {
        String version = "V3.41.001.002";
        LOG.d(TAG, "version：" + version);
        //根据uploadFlag ，检查最新版本, 1 是app，2是资源包
        requestUpdateData(version, "1");
    }


    /**
     * Runs one server check for the given flag and routes the answer. Only an app check reporting
     * up-to-date goes straight to handleResponse; every other answer is handled on the UI thread
     * because it may show a dialog. A null result is dropped without a reply.
     */
    private void requestUpdateData(String version, String uploadFlag) {

        new CheckUpdateUtil(mainActivity).checkUpdate(version, uploadFlag, new CheckUpdateUtil.UpdateListener() {
            @Override
            public void onFinishedUpdate(CheckDownloadResBean checkDownloadResBean) {
                if (checkDownloadResBean != null) {
                    if ("1".equals(uploadFlag) && "1".equals(checkDownloadResBean.getResponseCode())) {
                        handleResponse(checkDownloadResBean);
                    } else {
                        mainActivity.runOnUiThread(() -> {
                            // Response 0 means a newer package exists. A non-cancelable dialog
                            // shows the version and the description, with each '#' turned into a
                            // line break.
                            if ("0".equals(checkDownloadResBean.getResponseCode())) {
                                String content = checkDownloadResBean.getDescription().replace("#", "\n");
                                LOG.d(TAG, content);
                                final AlertDialog dlg = new AlertDialog.Builder(mainActivity).create();
                                dlg.show();
                                dlg.setContentView(R.layout.item_dialog2);
                                TextView title = dlg.findViewById(R.id.tv_title);
                                TextView tv_content = dlg.findViewById(R.id.tv_content);
                                Button bt_cancel = dlg.findViewById(R.id.bt_cancel);
                                Button bt_update = dlg.findViewById(R.id.bt_update);
                                title.setText(String.format("发现新版本：%s", checkDownloadResBean.getVersionNo()));
                                tv_content.setText(content);
                                bt_cancel.setOnClickListener(v -> {
                                    // Declining replies with success rather than error.
                                    callbackContext.success("以后再说");
                                    dlg.dismiss();
                                });
                                bt_update.setOnClickListener(v -> {
                                    handleResponse(checkDownloadResBean);
                                    dlg.dismiss();
                                });
                                dlg.setCancelable(false);

                                dlg.getWindow()
                                        .getDecorView()
                                        .setBackgroundColor(
                                                Color.parseColor("#00000000"));// 关键设置，不然四个角显示为矩形
                            } else if ("1".equals(checkDownloadResBean.getResponseCode())) {
                                //资源包也是最新版本
                                handleResponse(checkDownloadResBean);
                            } else {
                                // Any other response code, including an unknown one for the app
                                // check, ends with an error reply.
                                callbackContext.error("无版本更新");
                            }
                        });
                    }
                }
            }

            @Override
            public void onCheckVersionFail(String resultStr) {
                //检测发生错误,将错误信息显示
                callbackContext.error(resultStr);
            }
        });

    }

    /**
     * Records the response, then either starts the download path (response 0) or posts NO_UPDATE
     * (response 1). Other codes only show a toast and send no reply. Permission identifier 201 is
     * not checked on return; onAfterApplyAllPermission always resumes with mResBean.
     */
    private void handleResponse(CheckDownloadResBean checkDownloadResBean) {
        appUpdateVersion = checkDownloadResBean.getVersionNo();

        mResBean = checkDownloadResBean;

        if ("0".equals(checkDownloadResBean.getResponseCode())) {

            if (Build.VERSION.SDK_INT >= 23) {
                PermissionHelper permissionHelper = new PermissionHelper();
                mainActivity.setPermissionHelper(permissionHelper, this);
                permissionHelper.requestPermission(mainActivity, MACheckUpdate.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Permissions.PERMISSIONS_UPGRADE_API33 : Permissions.PERMISSIONS_UPGRADE, 201);
            } else {
                mainActivity.setMaInterface(this);
                handleUpdate(checkDownloadResBean);
            }

        } else if ("1".equals(checkDownloadResBean.getResponseCode())) {
            //最新版本，无需更新
            Message message = Message.obtain();
            message.obj = checkDownloadResBean;
            message.what = NO_UPDATE;
            handler.sendMessage(message);
        } else {
            Toast.makeText(mainActivity, "返回数据有误,请稍后再试", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The bean's uploadFlag picks the file and type code: flag 1 downloads android.apk as type 2,
     * and flag 2 downloads resource.zip as type 1.
     */
    private void handleUpdate(CheckDownloadResBean checkDownloadResBean) {
        Message message = Message.obtain();
        message.obj = checkDownloadResBean.getUrl();
        if ("1".equals(checkDownloadResBean.getUploadFlag())) {
            showDownloadDialog();
            downLoadUpdate(checkDownloadResBean.getUrl(), "android.apk", 2);
        } else if ("2".equals(checkDownloadResBean.getUploadFlag())) {
            showDownloadDialog();
            downLoadUpdate(checkDownloadResBean.getUrl(), "resource.zip", 1);
        } else {
            Toast.makeText(mainActivity, "返回数据有误,请稍后再试", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Registers the progress receiver, then downloads on the thread pool into the root download
     * folder; only a result of "end" counts as success. Failures are posted to the UI thread
     * because dealUpdateFail shows a toast and closes the dialog.
     */
    private void downLoadUpdate(String url, String filename, final int type) {
        registerBroadcastReceiver("SYS_UPDATE");//注册广播接收器
        ThreadPool.executeThread(new SafeThread(url) {
            @Override
            public void deal() {
                FileDownLoader fileDownLoader = new FileDownLoader();
                fileDownLoader.setContext(mainActivity);

                String result;
                try {
                    result = fileDownLoader.downloadFile(url, Path.getRootPath() + "download/", filename);
                    if (result.equals("end")) {

                        // Still on the worker thread; handleUpdateResult reaches the UI only
                        // through handler or runOnUiThread.
                        handleUpdateResult(type);
                    } else {
                        //下载失败
                        mainActivity.runOnUiThread(() -> dealUpdateFail("下载失败"));
                    }
                } catch (Exception e) {
                    mainActivity.runOnUiThread(() -> dealUpdateFail("下载失败"));
                    LOG.d(TAG, "Exception", e);
                }
            }
        });
    }

    /**
     * Type 1 unpacks the resource zip and reports DOWNLOAD_END; type 2 prepares the APK for the
     * installer and reports DOWNLOAD_END_FULLDOSE.
     */
    private void handleUpdateResult(int type) {
        if (type == 1) {
            //解压
            boolean isUnzip = updateWebAppFile();

            if (isUnzip) {
                handler.sendEmptyMessage(DOWNLOAD_END);
            } else {
                mainActivity.runOnUiThread(() -> dealUpdateFail("解压缩失败，请稍候重试或联系管理员"));
            }

        } else if (type == 2) {
            Runtime runtime = Runtime.getRuntime();

            // The installer (file:// before API 24) may pass through the folders and read the package, nothing more.
            String[] command = {"chmod", "o+x", mainActivity.getFilesDir().getPath(), Path.getRootPath() + "download"};

            try {
                runtime.exec(command);
                runtime.exec(new String[]{"chmod", "o+r", Path.getRootPath() + "download/android.apk"});
            } catch (IOException e) {
                // A chmod failure is only logged, and the install is still attempted.
                e.printStackTrace();
            }
            File file = new File(Path.getRootPath() + "download/android.apk");
            // Existence is only logged; the installer message is sent either way.
            if (file.exists()) {
                LOG.d(TAG, "android.apk文件存在");
            }
            handler.sendEmptyMessage(DOWNLOAD_END_FULLDOSE);
        }
    }


    /**
     * Unzips resource.zip inside the download folder, then copies its www subfolder over the root
     * www folder. Any exception returns false, which the caller turns into an unzip-failure
     * message.
     */
    private boolean updateWebAppFile() {
        try {
            ZipUtil.commonUnZip(Path.getRootPath() + "download/", Path.getRootPath() + "download/" + "resource.zip", mainActivity);
            FileUtil.copy(Path.getRootPath() + "download/www/", Path.getRootPath() + "www");

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Must run on the UI thread. It closes the download dialog and replies with the same message
     * shown in the toast.
     */
    private void dealUpdateFail(String message) {
        Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
        callbackContext.error(message);
    }

    private void showDownloadDialog() {
        // A fresh non-cancelable horizontal dialog for each download, so it cannot be dismissed
        // while files are written; the receiver drives its progress.
        progressDialog = new ProgressDialog(mainActivity, AlertDialog.THEME_HOLO_LIGHT);
        progressDialog.setTitle("正在下载...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    //注册广播接收器
    private void registerBroadcastReceiver(String action) {
        // Listens on the activity for the given action; called once per download with
        // "SYS_UPDATE".
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        mainActivity.registerReceiver(mBroadcastReceiver, filter);
    }

    //广播接收器
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Copies the "progress" extra onto the dialog; getInt yields 0 when the extra is missing
        // from the bundle.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("SYS_UPDATE")) {
                int progress = intent.getExtras().getInt("progress");
                //当前下载进度
                progressDialog.setProgress(progress);
            }

        }
    };

    /**
     * Ignores the identifier and resumes with the response saved by handleResponse.
     */
    @Override
    public void onAfterApplyAllPermission(int activeRequestIdentifier) {
        handleUpdate(mResBean);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }
}
