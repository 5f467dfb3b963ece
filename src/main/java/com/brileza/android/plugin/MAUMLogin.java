/*
 * Signs in with WeChat through the Umeng share SDK and sends the returned profile map to the
 * Cordova callback as a JSON object. SDK errors reply with the throwable message, and a cancel
 * replies through success with "cancel". Activity results and permission callbacks are left empty.
 */
package com.brileza.android.plugin;

import android.content.Context;
import android.content.Intent;

import cn.zendatec.a.MainActivity;

import com.brileza.android.listener.MaInterface;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONObject;

public class MAUMLogin implements MaInterface {
    
    private static final String TAG = "Test MAUMLogin";

    private MainActivity mainActivity;

    private CallbackContext callBack;

    private void androidWeChatLogin(CallbackContext callbackContext, Context cordovaContext, String args) {
        mainActivity = (MainActivity) cordovaContext;
        // Kept in a field that the listener reads later, so a second login started before the
        // first finishes receives both replies.
        callBack = callbackContext;
        UMShareAPI.get(mainActivity).getPlatformInfo(mainActivity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                LOG.d(TAG,"UMAuth onStart");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                LOG.d(TAG,"UMAuth onComplete");
                // Each entry of the profile map becomes a string key of the JSON reply.
                JSONObject jsonObject = new JSONObject(map);
                LOG.d(TAG,jsonObject.toString());
                callBack.success(jsonObject);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                LOG.d(TAG,"UMAuth onError");
                callBack.error(throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                LOG.d(TAG,"UMAuth onCancel");
                // A cancel counts as success, so callers have to compare the reply with "cancel"
                // to tell it apart from a profile.
                callBack.success("cancel");
            }
        });
    }

    /**
     * 不需要使用处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onAfterApplyAllPermission(int actionAfterPermission) {
    }
}
