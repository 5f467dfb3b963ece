package cn.zendatec.a;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.zendatec.a.faceverify.FaceDetectBean;

import com.brileza.android.listener.MaInterface;
import com.brileza.android.util.CommonUtil;
import com.brileza.android.util.Path;
import com.brileza.android.util.PermissionHelper;

import com.google.gson.Gson;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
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
        // A web-resource update unpacks the pages into <root>/www; until then the bundled ones show.
        File updated = new File(Path.getRootPath() + "www/index.html");
        loadUrl(updated.exists() ? Uri.fromFile(updated).toString() : launchUrl);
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
}
