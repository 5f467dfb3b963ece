/*
 * Opens a page in SystemWebViewActivity after camera permissions are requested. On API 23 and
 * above, webViewLoad hands a PermissionHelper to MainActivity and asks for the camera permission
 * set with action code 105. The page then opens only when onAfterApplyAllPermission receives 105.
 * Below API 23 the page opens at once. The callback, activity and raw JSON are kept in fields
 * because the launch can happen in that later callback.
 */
package com.brileza.android.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.webviewloadplugin.SystemWebViewActivity;

import com.brileza.android.constants.Permissions;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.util.PermissionHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONObject;

public class WebViewPlugin implements MaInterface {
    private static final String TAG = "Test TencentWebViewPlugin";
    private CallbackContext mCallbackContext;
    private MainActivity mainActivity;
    private String mParamJsonStr;

    /**
     * @Descrip: 唤起webview
     */
    private void webViewLoad(CallbackContext callbackContext, Context context,
                             String paramJsonStr) {
        mCallbackContext = callbackContext;
        mainActivity = (MainActivity) context;
        // Stored unparsed; skipToWebView parses it, possibly after the permission round trip.
        mParamJsonStr = paramJsonStr;
        LOG.d(TAG, paramJsonStr);

        if (Build.VERSION.SDK_INT >= 23) {
            PermissionHelper mPermissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(mPermissionHelper, this);

            // API 33 and above uses a separate permission list. 105 is the action code checked in
            // onAfterApplyAllPermission.
            mPermissionHelper.requestPermission(mainActivity, this,
                    Build.VERSION.SDK_INT >= 33 ? Permissions.PERMISSIONS_CAMERA_API33 : Permissions.PERMISSIONS_CAMERA,
                    105);

        } else {
            mainActivity.setMaInterface(this);

            skipToWebView();
        }
    }

    /**
     * @Descrip: 页面跳转
     */
    private void skipToWebView() {
        try {
            JSONObject paramsObj = new JSONObject(mParamJsonStr);
            // Keys here are lowercase webUrl and webTitle. A missing webUrl throws and is answered
            // with error.
            String webUrl = paramsObj.getString("webUrl");
            String webTitle = paramsObj.optString("webTitle");

            Intent intent = new Intent(mainActivity, SystemWebViewActivity.class);
            intent.putExtra("webUrl", webUrl);
            intent.putExtra("webTitle", TextUtils.isEmpty(webTitle) ? "" : webTitle);
            mainActivity.startActivity(intent);
            mCallbackContext.success();

        } catch (Exception e) {
            LOG.e(TAG, e.getMessage());
            mCallbackContext.error("传参有误，" + e.getMessage());
        }
    }

    @Override
    public void onAfterApplyAllPermission(int action) {
        if (action == 105) {
            skipToWebView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }
}
