/*
 * Wraps NetWorkMessage so that callers get either a parsed JSONObject or a single error string
 * through RequestInterface. One shared instance holds the Context passed most recently to
 * getInstance. Each request hands NetWorkMessage that context and an anonymous NetWorkInterface.
 * That listener maps five outcomes onto RequestInterface: a success whose "callback" entry parses
 * as a JSON object goes to callbackSuccess, while a parse failure, network failure, timeout,
 * cancellation or call failure each reaches callbackError with a fixed message. The POST and GET
 * paths differ only in the HTTP method and in whether the call-failure detail is appended.
 */
package com.brileza.android.internet;

import android.content.Context;
import android.os.Bundle;

import com.brileza.android.listener.NetWorkInterface;
import com.brileza.android.listener.RequestInterface;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestMessage {

    /**
     * Created on the first getInstance call and reused by every later one.
     */
    private static RequestMessage instance = null;

    /**
     * Static and overwritten on every getInstance call, so a request uses whichever context was
     * passed most recently, which need not be the caller's own.
     */
    private static Context mContext = null;
    /**
     * Sent to callbackError when the success payload is missing or is not a JSON object.
     */
    private static final String dataAbnormal = "返回数据异常，请稍后再试！";
    /**
     * Used for callFailureCallback; the POST path appends the bundle's "callback" text after " :
     * ".
     */
    private static final String callFailure = "网络请求异常，请稍后再试！";

    private static final String networkFail = "网络请求失败啦，请稍后再试！";

    private static final String networkCancel = "网络请求取消！";
    private static final String networkTimeOut = "网络请求超时，请稍后再试！";

    private static final String TAG = "Test RequestMessage";

    private RequestMessage() {
    }

    /**
     * Returns the shared instance and replaces the stored context on every call. Call it with a
     * live Context before doPostRequest or doGetRequest, because both of those read the static
     * field.
     */
    public static RequestMessage getInstance(Context context) {
        if (instance == null)
            instance = new RequestMessage();
        mContext = context;
        return instance;
    }

    // post请求
    public final void doPostRequest(String requestUrl, String reqParams, final RequestInterface callback) {
        // A new listener is built for each request, so its callbacks reach only the
        // RequestInterface passed with this call.
        NetWorkMessage.getInstance(mContext, new NetWorkInterface() {
            @Override
            public void netWorkSuccessCallback(Bundle bun) {
                LOG.d(TAG, "**********************网络请求完成*************************");
                LOG.d(TAG, "**********************返回数据 :" + bun.get("callback").toString() + "*************************");
                // The bundle's "callback" entry is the raw response body. new JSONObject needs a
                // JSON object, so a top-level array or plain text falls into the JSONException
                // branch.
                String reply = bun.get("callback").toString();
                if (reply != null) {
                    try {
                        JSONObject result = new JSONObject(reply);
                        callback.callbackSuccess(result);
                    } catch (JSONException e) {
                        callback.callbackError(dataAbnormal);
                        LOG.d(TAG, "********************返回数据json转化异常*********************");
                    }
                } else {
                    callback.callbackError(dataAbnormal);
                }
            }

            @Override
            public void netWorkFailureCallback() {
                callback.callbackError(networkFail);
                LOG.d(TAG, "********************网络请求失败啦，请稍后再试！*********************");
            }

            @Override
            public void netWorkTimeOutCallback() {
                callback.callbackError(networkTimeOut);
                LOG.d(TAG, "********************网络请求超时，请稍后再试！*********************");
            }

            @Override
            public void netWorkCancelCallback() {
                callback.callbackError(networkCancel);
                LOG.d(TAG, "********************网络请求取消！*********************");
            }

            @Override
            public void callFailureCallback(Bundle bundle) {
                // Example: a bundle whose "callback" is "timeout" produces the call-failure
                // message followed by " : timeout".
                callback.callbackError(callFailure + " : " + bundle.getString("callback"));
                LOG.d(TAG, "********************网络请求异常，请稍后再试！*********************");
            }
        }).doPostRequest(requestUrl, reqParams);
    }

    // get 请求
    public final void doGetRequest(String requestUrl, final RequestInterface callback) {
        // Uses the same mapping as doPostRequest, except that callFailureCallback below reports
        // only the fixed message and ignores the bundle.
        NetWorkMessage.getInstance(mContext, new NetWorkInterface() {
            @Override
            public void netWorkSuccessCallback(Bundle bun) {
                LOG.d(TAG, "**********************网络请求完成*************************");
                LOG.d(TAG, "**********************返回数据 :" + bun.get("callback").toString() + "*************************");
                String reply = bun.get("callback").toString();
                if (reply != null) {
                    try {
                        JSONObject json = new JSONObject(reply);
                        callback.callbackSuccess(json);
                    } catch (JSONException e) {
                        callback.callbackError(dataAbnormal);
                        LOG.d(TAG, "********************返回数据json转化异常*********************");
                    }
                } else {
                    callback.callbackError(dataAbnormal);
                }
            }

            @Override
            public void netWorkFailureCallback() {
                callback.callbackError(networkFail);
                LOG.d(TAG, "********************网络请求失败啦，请稍后再试！*********************");
            }

            @Override
            public void netWorkTimeOutCallback() {
                callback.callbackError(networkTimeOut);
                LOG.d(TAG, "********************网络请求超时，请稍后再试！*********************");
            }

            @Override
            public void netWorkCancelCallback() {
                callback.callbackError(networkCancel);
                LOG.d(TAG, "********************网络请求取消！*********************");
            }

            @Override
            public void callFailureCallback(Bundle bundle) {
                callback.callbackError(callFailure);
                LOG.d(TAG, "********************网络请求异常，请稍后再试！*********************");
            }
        }).doGetRequest(requestUrl);
    }

}
