/*
 * Gates app start-up and keeps the app's content current before opening MainActivity. onCreate
 * checks the signing certificate MD5 and the root state, then uses flags in shared preferences to
 * route through the welcome pages or the privacy consent. Only after consent does it initialise
 * the SDKs and ask a server for the latest version. The server reply is kept in mResBean and leads
 * to one of three paths: no update, a downloaded resource zip unpacked over the www folder, or a
 * full APK handed to the system installer. Background download callbacks report back through the
 * main-thread handler, and version-check, download and unzip failures end in a dialog whose only
 * button kills the process.
 */
package cn.zendatec.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import cn.zendatec.a.security.SafetyMonitor;
import cn.zendatec.a.security.SignatureChecker;
import cn.zendatec.a.utils.FileUtils;
import cn.zendatec.a.widget.PrivacyAlertDialog;

import com.brileza.android.bean.CheckDownloadResBean;
import com.brileza.android.constants.Permissions;
import com.brileza.android.listener.FileDownloaderInterface;
import com.brileza.android.listener.PermissionInterface;
import com.brileza.android.util.CheckUpdateUtil;
import com.brileza.android.util.CheckUtil;
import com.brileza.android.util.FileDownLoader;
import com.brileza.android.util.FileUtil;
import com.brileza.android.util.Path;
import com.brileza.android.util.PermissionHelper;
import com.brileza.android.util.ShareReferenceUtil;
import com.brileza.android.util.ZipUtil;
import com.brileza.android.widget.HorizontalProgressBarWithNumber;
import com.nordnetab.chcp.main.model.PluginFilesStructure;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengNotifyClickActivity;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.LOG;

public class SplashActivity extends UmengNotifyClickActivity implements PermissionInterface {
    private static final String TAG = "Test SplashActivity";
    /**
     * The full-update APK is saved under this name in Path.getDownloadPath(); handleUpdateResult
     * and the DOWNLOAD_END_FULLDOSE case rebuild the same path to find it.
     */
    private static final String DOWNLOAD_APK_NAME = "northwind.apk";
    /**
     * Message codes for handler: NO_UPDATE carries the server bean in obj, while the two download
     * codes are sent empty once a download has been saved or unpacked.
     */
    private static final int NO_UPDATE = 0;
    private static final int DOWNLOAD_END = 1;
    private static final int DOWNLOAD_END_FULLDOSE = 2;

    private String umengMsg;
    /**
     * Constant switch read by initData; while it is true, every SDK start is followed by a version
     * check.
     */
    private static final boolean isCheckUpdate = true;
    private PermissionHelper permissionHelper;
    private TextView hint;
    private TextView tv_version;
    private HorizontalProgressBarWithNumber progressbar;
    private Activity mActivity = SplashActivity.this;
    /**
     * Latest server reply, read by handleResponse; the update callback or
     * requestVersionUpgradePermission must set it before handleResponse runs.
     */
    private CheckDownloadResBean mResBean;
    private RelativeLayout rootView;
    /**
     * Version number of the pending update, taken from mResBean in handleResponse and saved as
     * versionSaved once an incremental update finishes.
     */
    private String appUpdateVersion = "";
    /**
     * Bound to the main looper, so results posted from background download code update views and
     * start activities on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NO_UPDATE:
                    CheckDownloadResBean resultBean = (CheckDownloadResBean) msg.obj;
                    // Built-in version, shown unless a newer saved resource version replaces it
                    // below.
                    String showVersionStr = "V3.41.001.002";

                    // For server upload flag "1", a non-empty versionSaved from an earlier
                    // incremental update replaces the built-in string when
                    // CheckUtil.checkVersion(built-in, saved) returns true. A flag other than "1"
                    // or "2" does nothing here, so the splash stays open.
                    if ("1".equals(resultBean.getUploadFlag())) {

                        if (ShareReferenceUtil.get(mActivity, "versionSaved") != null && !"".equals(ShareReferenceUtil.get(mActivity, "versionSaved").toString())) {

                            String saved = ShareReferenceUtil.get(mActivity, "versionSaved").toString();

                            if (CheckUtil.checkVersion(showVersionStr, saved)) {
                                showVersionStr = saved;
                            }

                        }

                        LOG.d(TAG, "version:" + showVersionStr);
                        showVersionCode(showVersionStr);
                        skipToMainActivity();
                    } else if ("2".equals(resultBean.getUploadFlag())) {
                        hint.setText("已是最新版本，无需升级");
                        skipToMainActivity();
                    }
                    break;
                case DOWNLOAD_END:
                    LOG.d(TAG, "ShareRefrenceUtil.save");
                    // Records the resource version just installed so that later launches display
                    // it, and resets ignorNotification to "0".
                    ShareReferenceUtil.save(mActivity, "versionSaved", appUpdateVersion);
                    ShareReferenceUtil.save(mActivity, "ignorNotification", "0");
                    hint.setText("更新完成");
                    skipToMainActivity();
                    break;
                case DOWNLOAD_END_FULLDOSE:
                    // A full APK replaces the app, so the hot-pushed plugin folder and the saved
                    // resource version are cleared first, and the next launch shows the built-in
                    // version. The splash is not finished; the installer opens on top of it.
                    String appPath = PluginFilesStructure.getPluginRootFolder(getApplicationContext());
                    LOG.d(TAG, "appPath is " + appPath);
                    FileUtils.deleteFile(appPath);
                    ShareReferenceUtil.save(mActivity, "ignorNotification", "0");
                    ShareReferenceUtil.save(mActivity, "versionSaved", "");
                    String apkFileStr = Path.getDownloadPath() + DOWNLOAD_APK_NAME;
                    installApk(apkFileStr);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cordova LOG prints debug messages from here on, including the update trace below.
        LOG.setLogLevel(LOG.DEBUG);
        initView();
    }

    /**
     * Hands any stored push notification body to MainActivity as UmengPushParams, and finishes the
     * splash so that Back does not return to it.
     */
    private void skipToMainActivity() {
        Intent intent = new Intent(mActivity, MainActivity.class);
        if (!TextUtils.isEmpty(umengMsg)) {
            intent.putExtra("UmengPushParams", umengMsg);
        }
        startActivity(intent);
        SplashActivity.this.finish();
    }

    /**
     * SDK set-up is reached only after privacy consent, so no SDK starts before the user agrees;
     * the update check follows it.
     */
    private void initSdk() {
        ((MyApplication) getApplicationContext()).initSdk();
        initData();
    }

    /**
     * Compares the signing certificate's MD5 with the value in the certificate_md5 string
     * resource, using SignatureChecker.
     */
    private boolean checkMd5() {
        String md5 = getString(R.string.certificate_md5);
        SignatureChecker checker = new SignatureChecker(mActivity, md5);
        return checker.checkMD5();
    }

    private void initView() {
        setContentView(R.layout.login);
        // 设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        hint = findViewById(R.id.hint);
        tv_version = findViewById(R.id.tv_version);
        progressbar = findViewById(R.id.progress_horizontal_color);
        rootView = findViewById(R.id.rootView);
        mActivity = SplashActivity.this;
        // Start-up stops on a failed signature or root check. Otherwise the two preference flags
        // pick the route: welcome seen and privacy agreed go straight to initSdk, welcome seen
        // without consent shows the privacy dialog, and a first launch opens WelcomeActivity with
        // request code 400, which onActivityResult answers.
        if(checkComplete()){
            if (ShareReferenceUtil.get(getApplicationContext(), "isShowWelcomeView") != null && TextUtils.equals(ShareReferenceUtil.get(getApplicationContext(), "isShowWelcomeView").toString(), "1")) {
                if (ShareReferenceUtil.get(getApplicationContext(), "isAgreeWithPrivacy") != null && TextUtils.equals(ShareReferenceUtil.get(getApplicationContext(), "isAgreeWithPrivacy").toString(), "1")) {
                    initSdk();
                }else{
                    showPrivacy();
                }
            } else {
                Intent intent = new Intent(mActivity, WelcomeActivity.class);
                startActivityForResult(intent, 400);
            }
        }
    }

    /**
     * Agreeing stores isAgreeWithPrivacy as "1" so that later launches skip this dialog; refusing
     * finishes the splash without starting any SDK.
     */
    private void showPrivacy() {
        PrivacyAlertDialog privacyAlertDialog = new PrivacyAlertDialog(this);
        privacyAlertDialog.builder().setTitle("温馨提示").setMsg("").setPrivacy(true).setPositiveButton("我同意", v -> {
            ShareReferenceUtil.save(this,"isAgreeWithPrivacy","1");
            initSdk();
        }).setNegativeButton("不同意", v -> {
            Toast.makeText(SplashActivity.this, "很遗憾我们将无法为您提供服务。", Toast.LENGTH_LONG).show();
            finish();
        });
        privacyAlertDialog.show();
    }

    /**
     * Returns true only when the signature matches and the device is not detected as rooted; each
     * failure shows its own SafetyMonitor dialog.
     */
    private boolean checkComplete() {
        if (checkMd5()) {
            if (SafetyMonitor.isRootSystem()) {
                SafetyMonitor.showDialog(mActivity, "Northwind应用不支持在被Root过的安卓手机运行");
                return false;
            }else{
                return true;
            }
        } else {
            SafetyMonitor.showDialog(mActivity, "请前往官方渠道腾讯应用宝搜索Northwind下载正版APP");
            return false;
        }
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Log.d(TAG, "bundle: " + bundle);
        }
        umengMsg = intent.getStringExtra("body");
    }

    private void initData() {
        // The paths must be set before the check, because the download, unzip and copy steps build
        // their paths from Path.
        setPath();
        if (isCheckUpdate) {
            checkUpdate();
        }
    }

    /**
     * 指定根路径
     */
    private void setPath() {
        // Both roots point to the internal files directory with a trailing separator, so callers
        // append names such as "download" or "www" directly.
        Path.setRootPath(getApplicationContext().getFilesDir().getAbsolutePath() + File.separator);
        Path.setH5rootPath(getApplicationContext().getFilesDir().getAbsolutePath() + File.separator);
    }

    private void installApk(String strpath) {
        Intent intent;
        File file = new File(strpath);
        // On Android N and later, a file URI cannot be passed to another app. A FileProvider
        // content URI under the package name plus ".provider" is used instead, with a temporary
        // read grant. Older versions take a plain file URI in a new task.
        intent = new Intent("android.intent.action.INSTALL_PACKAGE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        mActivity.startActivity(intent);
    }

    private void checkUpdate() {
        // The version sent to the server is always the built-in one, while the label shows
        // versionSaved when a resource update has set it.
        String packageVersion = "V3.41.001.002";

        String displayVersion = null;
        if(ShareReferenceUtil.get(mActivity, "versionSaved") != null && !TextUtils.isEmpty(ShareReferenceUtil.get(mActivity, "versionSaved").toString())) {
            displayVersion = ShareReferenceUtil.get(mActivity, "versionSaved").toString();
        }

        if(displayVersion == null) {
            displayVersion = packageVersion;
        }

        showVersionCode(displayVersion);
        hint.setText("正在检测版本，请稍等...");
        checkUpdate(packageVersion, "1");
    }

    /**
     * 检测App版本
     *
     * @param versionNo  当前App的版本号
     * @param uploadFlag 上传类型
     */
    private void checkUpdate(String versionNo, String uploadFlag) {
        CheckUpdateUtil checkUpdateUtil = new CheckUpdateUtil(getApplicationContext());
        // Response code "0" offers the new version in a dialog. Any other code goes to
        // handleResponse, which posts NO_UPDATE for "1" and shows the error dialog otherwise. This
        // overload is only called with upload flag "1", so the first branch covers every "1"
        // reply.
        checkUpdateUtil.checkUpdate(versionNo, uploadFlag, new CheckUpdateUtil.UpdateListener() {
            @Override
            public void onFinishedUpdate(CheckDownloadResBean info) {
                mResBean = info;
                if ("1".equals(uploadFlag) && "1".equals(info.getResponseCode())) {
                    //后台无更新
                    handleResponse();
                } else {
                    if ("0".equals(info.getResponseCode())) {
                        dealVersionUpdate(info);
                    } else {
                        handleResponse();
                        LOG.d(TAG, "无版本更新");
                    }
                }
            }

            @Override
            public void onCheckVersionFail(String error) {
                hint.setText("版本检测失败");
                dealCheckVersionError("版本检测", error);
            }
        });
    }

    private void dealVersionUpdate(CheckDownloadResBean info) {
        String content = info.getDescription();
        // The server text marks line breaks with '#', so "Fixes#Faster start" shows as two lines.
        content = content.replace("#", "\n");
        LOG.d(TAG, content);
        //版本号
        String versionCode = info.getVersionNo();
        hint.setText("");
        Dialog dialog = new android.app.AlertDialog.Builder(mActivity, R.style.mDialog).create();
        // The dialog is shown before its layout is set, because AlertDialog installs its own
        // content when it is first shown and would replace a layout set earlier. The root view
        // stays grey while the dialog is open.
        if (!mActivity.isFinishing()) {
            dialog.show();
        }
        rootView.setBackgroundColor(Color.parseColor("#7E7E7E"));
        dialog.setContentView(R.layout.item_dialog2);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_content = dialog.findViewById(R.id.tv_content);
        Button cancel = dialog.findViewById(R.id.bt_cancel);
        Button ok = dialog.findViewById(R.id.bt_update);
        String title = "发现新版本：" + versionCode;
        tv_title.setText(title);
        tv_content.setText(content);
        // Declining the update finishes the splash, so the app offers no way in without updating.
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            mActivity.finish();
        });
        // Accepting restores the white background and asks for storage permission before the
        // download starts.
        ok.setOnClickListener(v -> {
            rootView.setBackgroundColor(Color.parseColor("#ffffff"));
            requestVersionUpgradePermission(info);
            dialog.dismiss();
        });
        // The dialog cannot be cancelled, so Back cannot skip the choice.
        dialog.setCancelable(false);
    }

    /**
     * On Android M and later, storage permissions are requested with code 220, using the API 33
     * set on 33 and later, and onAfterApplyAllPermission continues the flow. Older versions
     * continue at once.
     */
    private void requestVersionUpgradePermission(CheckDownloadResBean resultBean) {
        mResBean = resultBean;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            permissionHelper.requestPermission(mActivity, this,Build.VERSION.SDK_INT>=33?Permissions.PERMISSIONS_READ_AND_WRITE_API33:Permissions.PERMISSIONS_READ_AND_WRITE, 220);
        } else {
            handleResponse();
        }
    }

    /**
     * Dispatches on the stored reply: code "0" prepares the download folder and starts the update,
     * "1" posts NO_UPDATE after a one-second delay, and anything else is treated as bad server
     * data.
     */
    private void handleResponse() {
        appUpdateVersion = mResBean.getVersionNo();

        if ("0".equals(mResBean.getResponseCode())) {
            //新版本升级
            newApk();
            handleUpdate(mResBean);
        } else if ("1".equals(mResBean.getResponseCode())) {
            //后台无更新
            Message message = Message.obtain();
            message.obj = mResBean;
            message.what = NO_UPDATE;
            handler.sendMessageDelayed(message, 1000);
        } else {
            hint.setText("版本检测失败");
            dealCheckVersionError("版本检测", "后台返回数据有误");
        }
    }

    /**
     * Upload flag "1" downloads a full APK to install and flag "2" downloads a resource.zip to
     * unpack. Any other flag only shows a toast, and the flow stops there.
     */
    private void handleUpdate(CheckDownloadResBean info) {
        Message msg = Message.obtain();
        msg.obj = info.getUrl();
        if ("1".equals(info.getUploadFlag())) {
            //全量升级
            hint.setText(String.format("正在进行全量更新:%s", info.getVersionNo()));
            progressbar.setVisibility(View.VISIBLE);
            downLoadUpdate(info.getUrl(), DOWNLOAD_APK_NAME, DOWNLOAD_END_FULLDOSE);
        } else if ("2".equals(info.getUploadFlag())) {
            //增量更新
            hint.setText(String.format("正在进行增量更新：%s", info.getVersionNo()));
            progressbar.setVisibility(View.VISIBLE);
            downLoadUpdate(info.getUrl(), "resource.zip", DOWNLOAD_END);
        } else {
            Toast.makeText(mActivity, "返回数据有误,请稍后再试", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The download runs on ThreadPool. Progress and errors are posted to the UI thread with
     * runOnUiThread, while success passes the code to handleUpdateResult, which reports back
     * through the handler.
     */
    private void downLoadUpdate(String url, String outFile, int code) {
        final int finalCode = code;
        // Uses determinate mode so that the progress values reported by the downloader are drawn.
        progressbar.setIndeterminate(false);
        ThreadPool.executeThread(new SafeThread(url) {
                                     @Override
                                     public void deal() {
                                         FileDownLoader fileDownLoader = new FileDownLoader();
                                         fileDownLoader.setContext(mActivity);
                                         fileDownLoader.downloadFileWithGetMethod(url, Path.getDownloadPath(), outFile, new FileDownloaderInterface() {
                                             @Override
                                             public void downloadProgress(final int progress) {
                                                 runOnUiThread(() -> {
                                                     if (progressbar != null) {
                                                         progressbar.setProgress(progress);
                                                     }
                                                 });
                                             }

                                             @Override
                                             public void downloadSuccess() {
                                                 handleUpdateResult(finalCode);
                                             }

                                             @Override
                                             public void downloadError(final String message) {
                                                 runOnUiThread(() -> {
                                                     hint.setText("新版本下载失败,错误原因:" + message);
                                                     dealCheckVersionError("新版本下载", message);
                                                 });
                                             }
                                         });
                                     }
                                 }
        );
    }

    /**
     * For a full update, chmod -R 755 is run on the files directory, the thread waits one second,
     * and DOWNLOAD_END_FULLDOSE is sent. For an incremental update, resource.zip is unzipped in
     * the download folder and its www folder is copied over the root www before DOWNLOAD_END is
     * sent; an IOException shows the error dialog instead.
     */
    private void handleUpdateResult(int code) {
        if (code == DOWNLOAD_END_FULLDOSE) {
            Runtime runtime = Runtime.getRuntime();
            String cmd = "chmod -R 755" + " " + mActivity.getFilesDir();
            try {
                runtime.exec(cmd);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }

            String checkPath = Path.getDownloadPath() + DOWNLOAD_APK_NAME;
            File file = new File(checkPath);
            if (file.exists()) {
                LOG.d(TAG, "android.apk文件存在");
            }
            handler.sendEmptyMessage(DOWNLOAD_END_FULLDOSE);
        } else if (code == DOWNLOAD_END) {
            try {
                ZipUtil.commonUnZip(Path.getDownloadPath(), Path.getDownloadPath() + "resource.zip", mActivity);
                FileUtil.copy(Path.getDownloadPath() + "www/", Path.getRootPath() + "www");
                handler.sendEmptyMessage(DOWNLOAD_END);
            } catch (IOException e) {
                runOnUiThread(() -> dealCheckVersionError("增量更新", "解压缩失败，请稍候重试或联系管理员"));
            }
        }
    }

    /**
     * Shared failure dialog: it cannot be cancelled, its one button kills the process, and the
     * message is also reported to MobclickAgent as an error.
     */
    private void dealCheckVersionError(String title, String content) {
        Dialog dialog = new android.app.AlertDialog.Builder(mActivity, R.style.mDialog).create();
        if (!mActivity.isFinishing()) {
            dialog.show();
        }
        rootView.setBackgroundColor(Color.parseColor("#7E7E7E"));
        dialog.setContentView(R.layout.check_version_error);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_content = dialog.findViewById(R.id.tv_content);
        Button ok = dialog.findViewById(R.id.btn_close);
        ok.setText("关闭应用");
        tv_title.setText(title);
        tv_content.setText(content);
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            android.os.Process.killProcess(android.os.Process.myPid());
        });
        dialog.setCancelable(false);
        MobclickAgent.reportError(getApplicationContext(), content);
    }

    /**
     * Prepares the download folder under the root path. The nested file-creation and chmod steps
     * run only when mkdirs creates the folder in this call, so an existing folder just logs and
     * returns.
     */
    private void newApk() {
        try {
            File file = new File(Path.getRootPath() + "download");
            //不存在创建
            if (!file.exists() && file.mkdirs()) {
                file = new File(file.getAbsoluteFile() + "/android.apk");
                if (!file.exists()) {
                    if (file.createNewFile()) {
                        Runtime runtime = Runtime.getRuntime();
                        runtime.exec("chmod -R 755" + " " + mActivity.getFilesDir());
                    } else {
                        LOG.d(TAG, "1文件夹创建失败");
                    }
                } else {
                    LOG.d(TAG, "已存在");
                }
            } else {
                LOG.d(TAG, "2文件夹创建失败");
            }
        } catch (IOException e) {
            LOG.d(TAG, "IOException", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       if(requestCode == 400){
           if(resultCode == RESULT_OK){
               initSdk();
           }else{
               Toast.makeText(SplashActivity.this, "很遗憾我们将无法为您提供服务。", Toast.LENGTH_LONG).show();
               finish();
           }
       }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the grant result to the helper that made the request, passing this activity as
        // the PermissionInterface that receives the outcome.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this, mActivity);
    }

    @Override
    public void onAfterApplyAllPermission(int requestCode) {
        // Code 220 is the storage request from requestVersionUpgradePermission, so the update
        // resumes with the stored mResBean.
        if (requestCode == 220) {
            handleResponse();
        }
    }

    /**
     * 设置软件版本
     */
    private void showVersionCode(String versionStr) {
        // The update is posted with runOnUiThread so that callers on any thread can set the label;
        // it is skipped before the view is bound.
        if (tv_version != null) {
            runOnUiThread(() -> {
                tv_version.setText(String.format("当前版本为：%s", versionStr));
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
