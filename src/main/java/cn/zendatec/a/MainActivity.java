package cn.zendatec.a;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendatec.a.faceverify.FaceDetectBean;
import cn.zendatec.a.screenshot.ScreenShotManager;
import cn.zendatec.a.widget.fragment.VideoWorkProgressFragment;

import com.brileza.android.bean.MessageWrap;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.plugin.MAHandlerMessagePlugin;
import com.brileza.android.util.CommonUtil;
import com.brileza.android.util.Path;
import com.brileza.android.util.PermissionHelper;
import com.brileza.android.util.ShareReferenceUtil;
import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import java.io.File;

/**
 * The main screen: the web app in Cordova. Its pages call the native plugins through NativePlugin;
 * a plugin that asks for permissions or starts a screen registers here for the results.
 */
public class MainActivity extends CordovaActivity {
    private PermissionHelper permissionHelper;
    private MaInterface maInterface;
    private static final int FACE_DETECT_REQUEST = 231;
    private CallbackContext faceDetectCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 通知栏推送打开时保存推送内容，待页面获取路由
        String umengPushParams = getIntent().getStringExtra("UmengPushParams");
        if (!TextUtils.isEmpty(umengPushParams)) {
            ShareReferenceUtil.save(this, "messageInfo", umengPushParams);
        }
        EventBus.getDefault().register(this);
        // A web-resource update unpacks the pages into <root>/www; until then the bundled ones show.
        File updated = new File(Path.getRootPath() + "www/index.html");
        loadUrl(updated.exists() ? Uri.fromFile(updated).toString() : launchUrl);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** A page asked for the pushed route (MAHandlerMessagePlugin.getMessageRoute): send the saved one. */
    @Subscribe
    public void onMessageEvent(MessageWrap messageWrap) {
        Object messageInfo = ShareReferenceUtil.get(this, "messageInfo");
        if ("event_message_bind".equals(messageWrap.message) && messageInfo != null && !TextUtils.isEmpty(messageInfo.toString())) {
            MAHandlerMessagePlugin.handlerMessageRoute(messageInfo.toString());
        }
    }

    public void setPermissionHelper(PermissionHelper permissionHelper, MaInterface maInterface) {
        this.permissionHelper = permissionHelper;
        this.maInterface = maInterface;
    }

    public void setMaInterface(MaInterface maInterface) {
        this.maInterface = maInterface;
    }

    /** Face verification for a page: FaceVerifyActivity captures and compares, its answer goes back to the page. */
    public void startFaceDetect(FaceDetectBean bean, CallbackContext callbackContext) {
        faceDetectCallback = callbackContext;
        Intent intent = new Intent(this, FaceVerifyActivity.class).putExtra(FaceVerifyActivity.EXTRA_DETECT_BEAN, new Gson().toJson(bean));
        startActivityForResult(intent, FACE_DETECT_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null && maInterface != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, maInterface, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FACE_DETECT_REQUEST && faceDetectCallback != null) {
            String result = intent == null ? "用户取消人脸识别" : intent.getStringExtra(FaceVerifyActivity.EXTRA_RESULT);
            try {
                if (CommonUtil.isJSONObjectString(result)) {
                    faceDetectCallback.success(new JSONObject(result));
                } else {
                    faceDetectCallback.error(result);
                }
            } catch (Exception e) {
                faceDetectCallback.error(e.getMessage());
            }
            faceDetectCallback = null;
            return;
        }
        if (maInterface != null) {
            maInterface.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /** The screenshot watcher listens while this screen is in front. */
    @Override
    protected void onResume() {
        super.onResume();
        ScreenShotManager.getInstance().setAttachActivity(this);
        ScreenShotManager.getInstance().startSnapShotListen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenShotManager.getInstance().stopSnapShotListen();
    }

    /* ---- progress dialogs of the cloud file jobs (MAQCloudCOS); called on the UI thread ---- */

    private VideoWorkProgressFragment mWorkLoadingProgress;
    private ProgressDialog mWaitingDialog;

    /** Opens the progress dialog with the message unless one is open. */
    public void initWorkLoadingProgress(String loadingMessage) {
        if (mWorkLoadingProgress == null) {
            mWorkLoadingProgress = VideoWorkProgressFragment.newInstance(loadingMessage, R.style.LoadingProgressDialogStyle);
            mWorkLoadingProgress.setCanCancel(false);
            mWorkLoadingProgress.setProgress(0);
            mWorkLoadingProgress.show(getFragmentManager(), "progress_dialog");
        }
    }

    public void setProgressTitle(String title) {
        if (mWorkLoadingProgress != null) {
            mWorkLoadingProgress.setMessage(title);
        }
    }

    public void dismissProgressDialog() {
        if (mWorkLoadingProgress != null) {
            mWorkLoadingProgress.dismiss();
            mWorkLoadingProgress = null;
        }
    }

    /** One file's upload or download progress; the dialog closes once it is complete. */
    public void showUploadProgressDialog(long progress, long max, boolean isUpload) {
        initWorkLoadingProgress(isUpload ? "正在上传文件请耐心等待..." : "正在下载文件请耐心等待...");
        int percent = max > 0 ? (int) (progress * 100 / max) : 0;
        mWorkLoadingProgress.setProgress(percent);
        if (percent >= 100) {
            dismissProgressDialog();
        }
    }

    /** Progress of file currentIndex of total in a batch; the batch closes the dialog when it ends. */
    public void showDownloadMultiFilesDialog(String currentIndex, String total, long progress, long max) {
        String title = String.format("总共有%s个文件，正在下载第%s个文件", total, currentIndex);
        initWorkLoadingProgress(title);
        setProgressTitle(title);
        mWorkLoadingProgress.setProgress(max > 0 ? (int) (progress * 100 / max) : 0);
    }

    public void showWaitingDialog() {
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(this);
            mWaitingDialog.setCancelable(false);
        }
        mWaitingDialog.show();
    }

    public void dismissWaitingDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }
}
