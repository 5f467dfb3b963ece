/*
 * Sets the hosting activity's screen orientation from the type value in a JSON argument and
 * reports a short message to the Cordova callback: HORIZONTAL locks landscape, VERTICAL locks
 * portrait, and any other value returns to sensor-driven rotation.
 */
package com.brileza.android.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.brileza.android.util.JsonUtil;

import java.util.Map;

import org.apache.cordova.CallbackContext;

public class MARequestedOrientation {
    public void setRequestedOrientation(CallbackContext callbackContext, Context context, String args) {
        System.out.println(args);
        Map<String, String> map = (Map<String, String>) JsonUtil.jsonToObject(args, Map.class);
        String type = map.get("type");
        // Requires a type key, since a missing one leaves type null and equals then throws;
        // context must also be an Activity for the casts below.
        if (type.equals("HORIZONTAL")) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            callbackContext.success("成功横屏");
        } else if (type.equals("VERTICAL")) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            callbackContext.success("成功竖屏");
        } else {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            callbackContext.success("物理感应");
        }
    }

}
