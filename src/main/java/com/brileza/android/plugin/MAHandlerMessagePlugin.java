/*
 * Hands a push-message route string to the JavaScript layer. The CallbackContext and application
 * Context live in static fields, so whichever of getMessageRoute, launchHandleMessageStart or
 * launchHandleMessageEnd ran last decides which callback handlerMessageRoute answers. That
 * includes calls made through the public static method. The pending route is stored under the
 * "messageInfo" key through ShareReferenceUtil, and delivering any route resets that key to an
 * empty string.
 */
package com.brileza.android.plugin;

import android.content.Context;

import com.brileza.android.bean.MessageWrap;
import com.brileza.android.util.ShareReferenceUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.greenrobot.eventbus.EventBus;

/**
 * @desc 处理离线/在线推送时控制路由
 */
public class MAHandlerMessagePlugin {
    private static final String TAG = "Test MAHandlerMessagePlugin";
    private static CallbackContext mCallbackContext;
    private static Context mContext;

    /**
     * 离线消息，解析控制路由
     * @param callbackContext
     * @param context Context
     * @param params params
     */
    private void getMessageRoute(CallbackContext callbackContext, Context context, String params){
        // The application context is stored, which outlives any single activity held by these
        // static fields.
        MAHandlerMessagePlugin.setCallbackContext(callbackContext);
        MAHandlerMessagePlugin.setContext(context.getApplicationContext());
        LOG.d(TAG,"getMessageRoute");
        // No route is returned here; the stored callback is answered later, whenever
        // handlerMessageRoute runs.
        EventBus.getDefault().post(MessageWrap.getInstance("event_message_bind"));
    }

    /**
     * set callbackContext
     */
    private static synchronized void setCallbackContext(CallbackContext callbackContext){
        mCallbackContext = callbackContext;
    }

    /**
     * set context
     */
    private static synchronized void setContext(Context context){
        mContext = context;
    }

    /**
     * 发送给js层route
     *
     * @param route route
     */
    public static void handlerMessageRoute(String route) {
        LOG.d(TAG,"handlerMessageRoute , route is " + route);
        // With no bound callback the route is only logged, and the stored "messageInfo" value is
        // left unchanged.
        if (mCallbackContext != null) {
            // The stored route is cleared before replying, so a saved route is handed over once;
            // later launches read an empty string.
            ShareReferenceUtil.save(mContext,"messageInfo","");
            mCallbackContext.success(route);
        }else{
            LOG.d(TAG,"MAHandlerMessage mCallbackContext == null");
        }
    }

    public static CallbackContext getCallbackContext(){
        return mCallbackContext;
    }

    /**
     * 启动app时调用启动路由
     * @param callbackContext
     * @param context
     * @param params
     */
    private void launchHandleMessageStart(CallbackContext callbackContext, Context context, String params){
        LOG.d(TAG,"launchHandleMessageStart");
        MAHandlerMessagePlugin.setCallbackContext(callbackContext);
        MAHandlerMessagePlugin.setContext(context.getApplicationContext());
        // A null result, meaning no stored route, is sent as an empty string so the JS side always
        // gets a reply.
        String messageRoute = (String)ShareReferenceUtil.get(mContext, "messageInfo");
        if(messageRoute != null){
            handlerMessageRoute(messageRoute);
        }else{
            handlerMessageRoute("");
        }
    }
    /**
     * 清空保存的消息路由并通知js层
     *
     */
    private void launchHandleMessageEnd(CallbackContext callbackContext, Context context, String params){
        LOG.d(TAG,"launchHandleMessageEnd");
        MAHandlerMessagePlugin.setCallbackContext(callbackContext);
        MAHandlerMessagePlugin.setContext(context.getApplicationContext());
        // Clears the stored route and replies with an empty string to mark the end of launch
        // handling.
        ShareReferenceUtil.save(mContext,"messageInfo","");
        handlerMessageRoute("");
    }
}
