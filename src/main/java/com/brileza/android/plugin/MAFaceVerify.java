/*
 * Starts a face detection once camera permission is available. The entry method stores the
 * callback and JSON, then either requests permission with identifier 209 (API 23 and up) or runs
 * at once. ksFaceDetectV3 parses and validates the JSON, then hands the bean and the callback to
 * the activity.
 */
package com.brileza.android.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.faceverify.FaceDetectBean;

import com.brileza.android.constants.Permissions;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.util.CommonUtil;
import com.brileza.android.util.PermissionHelper;

import org.apache.cordova.CallbackContext;

public class MAFaceVerify implements MaInterface {
    private static final String TAG = "Test MAFaceVerify" ;

    private MainActivity mainActivity;
    private CallbackContext callbackContext;
    private String jsonText;


    /**
     * The cast requires a MainActivity context. From API 33 a separate camera permission set is
     * requested.
     */
    private void invokeFaceDetect(CallbackContext callbackContext, Context context, String params){
        mainActivity = (MainActivity)context;
        this.callbackContext = callbackContext;

        this.jsonText = params;

        if (Build.VERSION.SDK_INT >= 23) {
            PermissionHelper permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(permissionHelper , this);
            permissionHelper.requestPermission(mainActivity,  MAFaceVerify.this , Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Permissions.PERMISSIONS_CAMERA_API33 : Permissions.PERMISSIONS_CAMERA , 209);
        } else {
            mainActivity.setMaInterface(this);
            ksFaceDetectV3(jsonText);
        }
    }

    private void ksFaceDetectV3(String jsonText) {
        try {
            FaceDetectBean faceDetectBean = CommonUtil.parseJson2DetectBean(jsonText);
            String errMsg = CommonUtil.verifyFaceDetectParam(faceDetectBean);
            // A non-empty validation message is returned as the error and detection is not
            // started. Parse exceptions are reported by their message.
            if (!TextUtils.isEmpty(errMsg)) {
                callbackContext.error(errMsg);
                return;
            }

            // The callback goes along with the bean, and this class sends no reply itself on this
            // path.
            mainActivity.startFaceDetect(faceDetectBean, callbackContext);
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void onAfterApplyAllPermission(int activeRequestIdentifier) {
        // Only identifier 209 resumes detection, using the JSON stored by invokeFaceDetect.
        if (activeRequestIdentifier == 209) {
            ksFaceDetectV3(jsonText);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }
}
