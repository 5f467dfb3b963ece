/*
 * Opens web pages for a Cordova plugin call, taking a JSON string of parameters and answering
 * through a CallbackContext. androidWebViewLoad chooses between SystemWebViewActivity, for titles
 * containing the service agreement or privacy words, and DsWebViewActivity, which is started for a
 * result when nativeBridge asks for one. androidBrowserLoad hands the URL to an app chooser. Both
 * calls share one clickTime, so either one blocks the other for 2000 ms. When a result is awaited,
 * MainActivity must route it back to onActivityResult.
 */
package com.brileza.android.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.webviewloadplugin.DsWebViewActivity;
import cn.zendatec.a.webviewloadplugin.SystemWebViewActivity;

import com.brileza.android.listener.MaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONObject;

public class MAWebViewLoad implements MaInterface {
    private static final String TAG = "Test MAWebViewLoad";
    private CallbackContext mCallbackContext;
    private MainActivity mainActivity;
    private long clickTime = 0;
    /**
     * Kept from the last accepted androidWebViewLoad call so that onActivityResult can decide
     * whether to answer.
     */
    private String nativeBridge = "";

    private static final int NATIVE_BRIDGE_REQUEST = 160;//关闭当前页面并获取参数

    /**
     * @Descrip: 唤起webview
     */
    private void androidWebViewLoad(CallbackContext callbackContext, Context context,
                                    String paramJsonStr) {
        // 重复点击事件
        if (System.currentTimeMillis() - clickTime < 2000) {
            // A call within 2000 ms of the last accepted one, for example at 1500 ms, returns here
            // and sends neither success nor error to its callback.
            return;
        }
        clickTime = System.currentTimeMillis();

        mCallbackContext = callbackContext;
        mainActivity = (MainActivity) context;

        LOG.d(TAG, paramJsonStr);

        try {
            JSONObject paramsObj = new JSONObject(paramJsonStr);
            // WebURL is required: getString throws when it is missing and the catch below replies
            // with error. The other keys fall back to an empty string.
            String webUrl = paramsObj.getString("WebURL");
            String webTitle = paramsObj.optString("WebTitle");
            nativeBridge = paramsObj.optString("nativeBridge");
            String fontColor = paramsObj.optString("fontColor");
            String backgroundColor = paramsObj.optString("backgroundColor");

            // 服务协议、隐私页面使用系统WebView打开
            if (webTitle.contains("服务协议") || webTitle.contains("隐私")) {
                // SystemWebViewActivity reads the lowercase keys webUrl and webTitle, unlike
                // DsWebViewActivity. Success is sent right after the launch.
                skipToSystemWebView(webTitle, webUrl);
                mCallbackContext.success();
                return;
            }

            Intent intent = new Intent(mainActivity, DsWebViewActivity.class);
            intent.putExtra("WebURL", webUrl);
            intent.putExtra("WebTitle", TextUtils.isEmpty(webTitle) ? "" : webTitle);
            intent.putExtra("nativeBridge", nativeBridge);
            intent.putExtra("fontColor", fontColor);
            intent.putExtra("backgroundColor", backgroundColor);
            if(TextUtils.isEmpty(nativeBridge) || TextUtils.equals(nativeBridge,"0"))//打开H5，无需返回参数
            {
                mainActivity.startActivity(intent);
                mCallbackContext.success();
            }else//打开H5后要求返回参数
            {
                // Registering this object lets MainActivity pass the result of request 160 to
                // onActivityResult, and the callback is answered only then.
                mainActivity.setMaInterface(this);//设置接口
                mainActivity.startActivityForResult(intent, NATIVE_BRIDGE_REQUEST);
            }
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage());
            mCallbackContext.error("传参有误，" + e.getMessage());
        }

    }

    /**
     * @Descrip: 使用系统WebView打开页面
     */
    private void skipToSystemWebView(String webTitle, String webUrl) {
        Intent intent = new Intent(mainActivity, SystemWebViewActivity.class);
        intent.putExtra("webUrl", webUrl);
        intent.putExtra("webTitle", webTitle);
        mainActivity.startActivity(intent);
    }

    /**
     * @Descrip: 唤起系统浏览器
     */
    private void androidBrowserLoad(CallbackContext callbackContext, Context context,
                                    String paramJsonStr) {
        // 重复点击事件
        if (System.currentTimeMillis() - clickTime < 2000) {
            return;
        }
        clickTime = System.currentTimeMillis();

        mCallbackContext = callbackContext;
        mainActivity = (MainActivity) context;

        LOG.d(TAG, paramJsonStr);

        try {
            JSONObject paramsObj = new JSONObject(paramJsonStr);
            String webUrl = paramsObj.getString("WebURL");

            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(webUrl));
            // Wraps ACTION_VIEW in a chooser so the user picks a browser. Success is sent once the
            // chooser starts, not when a page loads.
            mainActivity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
            mCallbackContext.success();

        } catch (Exception e) {
            mCallbackContext.error(e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LOG.d(TAG, "Incoming Result. Request code = " + requestCode);

        // Only nativeBridge "1" gets a reply here.
        if(requestCode == NATIVE_BRIDGE_REQUEST && TextUtils.equals(nativeBridge,"1")) {
            if (resultCode == Activity.RESULT_OK) {
                if(intent == null || mCallbackContext == null)
                {
                    return;
                }
                else
                {
                    // The page returns its data as the closePage string extra. getStringExtra
                    // gives null if the extra is absent, and that null is passed to success.
                    String paramJson = intent.getStringExtra("closePage");
                    LOG.d(TAG, "closePage param is " + paramJson);
                    mCallbackContext.success(paramJson);
                }
            } else {
                if(mCallbackContext != null)
                {
                    // Any result code other than RESULT_OK, such as RESULT_CANCELED after a back
                    // press, becomes error "cancel".
                    mCallbackContext.error("cancel");
                }
            }
        }
    }

    @Override
    public void onAfterApplyAllPermission(int action) {

    }
}
