/*
 * Returns the push registration id (deviceToken) from PushAgent to the JavaScript caller through a
 * CallbackContext. getIMEI keeps the callback and activity, then sendDeviceToken replies at once
 * when the id is non-empty. Otherwise it retries once on a ThreadPool worker after a 3000 ms sleep
 * and replies with the id or an empty error. The MaInterface callbacks have empty bodies.
 */
package com.brileza.android.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.ThreadPool;

import com.brileza.android.listener.MaInterface;
import com.umeng.message.PushAgent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;

public class MAGetIMEI implements MaInterface {
    private static final String TAG = "Test MAGetIMEI";
    private MainActivity activity;
    private CallbackContext callbackContext;

    /**
     * 获取推送deviceToken
     *
     * @param callbackContext
     * @param context
     * @param params
     */
    private void getIMEI(CallbackContext callbackContext, Context context, String params) {
        this.callbackContext = callbackContext;
        // The context must be a MainActivity; sendDeviceToken reads the application context
        // through this field.
        activity = (MainActivity) context;
        sendDeviceToken();
    }

    /**
     * 获取deviceToken
     */
    private void sendDeviceToken() {
        String deviceToken = PushAgent.getInstance(activity.getApplicationContext()).getRegistrationId();
        if (TextUtils.isEmpty(deviceToken)) {
            //若deviceToken为空，则延迟3000ms后重新获取一次
            LOG.d(TAG, "deviceToken is empty ,delay 2000ms");
            // The retry runs on a worker thread, so the 3000 ms sleep does not block the caller;
            // the callback is then answered from that worker.
            ThreadPool.executeThread(() -> {
                try {
                    Thread.sleep(3000);
                    LOG.d(TAG, "deviceToken is empty ,delayed 3000ms");
                    String deviceToken2 = PushAgent.getInstance(activity.getApplicationContext()).getRegistrationId();
                    // Only one retry is made: an id that becomes available after the 3 s wait is
                    // not reported by this call.
                    if (TextUtils.isEmpty(deviceToken2)) {
                        //若延迟后deviceToken仍为空，响应错误回调
                        callbackContext.error("");
                    } else {
                        //若延迟后deviceToken有值，返回该值
                        callbackContext.success(deviceToken2);
                    }
                } catch (InterruptedException e) {
                    // An interrupted sleep ends the retry with the same empty error as a
                    // still-missing id.
                    LOG.e(TAG, e.getLocalizedMessage());
                    callbackContext.error("");
                }
            });
        } else {
            callbackContext.success(deviceToken);
        }
    }

    @Override
    public void onAfterApplyAllPermission(int requestCode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
