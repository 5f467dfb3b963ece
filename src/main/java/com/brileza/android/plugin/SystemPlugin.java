/*
 * Collects device details for a Cordova call and returns them as one JSON object through the
 * callback.
 */
package com.brileza.android.plugin;

import android.content.Context;
import android.content.Intent;

import com.brileza.android.listener.MaInterface;
import com.brileza.android.util.CommonUtil;
import com.brileza.android.util.SystemUtils;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * @Descrip: 系统插件，获取手机相关系统信息
 */
public class SystemPlugin implements MaInterface {

    /**
     * @Descrip: 获取手机相关系统信息
     */
    private void getNativeInfo(CallbackContext callbackContext, Context context, String paramJsonStr) {
        try {
            // The object has three keys: IPAddress, mac and terminal. Any exception while building
            // it, whether from the utilities or from put, is reported by its message through
            // error, and nothing reaches success.
            JSONObject resultObj = new JSONObject();
            resultObj.put("IPAddress", CommonUtil.getMobileIPAddress().getHostAddress());
            resultObj.put("mac", CommonUtil.getCommonMac(context.getApplicationContext()));
            resultObj.put("terminal", SystemUtils.getTerminal());
            callbackContext.success(resultObj);

        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onAfterApplyAllPermission(int action) {

    }

}
