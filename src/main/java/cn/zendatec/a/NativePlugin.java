package cn.zendatec.a;

import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The Cordova plugin behind every service in config.xml: exec(service, action, [arg]) runs
 * com.brileza.android.plugin.&lt;service&gt;'s action(CallbackContext, Context, String) with the
 * activity and the first argument as text. One plugin object per service keeps its state
 * between calls, as the activity results it waits for need.
 */
public class NativePlugin extends CordovaPlugin {
    private static final String TAG = "Test NativePlugin";
    private static final String PLUGIN_PACKAGE = "com.brileza.android.plugin.";

    private Object target;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        String service = getServiceName();
        try {
            if (target == null) {
                target = Class.forName(PLUGIN_PACKAGE + service).newInstance();
            }
            Method method = target.getClass().getDeclaredMethod(action, CallbackContext.class, Context.class, String.class);
            method.setAccessible(true);
            method.invoke(target, callbackContext, cordova.getActivity(), args.optString(0, ""));
        } catch (InvocationTargetException e) {
            LOG.e(TAG, "exec " + service + "." + action, e.getCause());
            callbackContext.error(e.getCause().getMessage());
        } catch (ReflectiveOperationException e) {
            LOG.e(TAG, "exec " + service + "." + action, e);
            callbackContext.error("未找到插件方法：" + service + "." + action);
        }
        return true;
    }
}
