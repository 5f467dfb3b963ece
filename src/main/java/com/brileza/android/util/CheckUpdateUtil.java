/*
 * Asks the server whether a newer app version exists. checkUpdate builds an order object, lets
 * CommonUtil wrap it as an AXUPGRADE package and build the POST URL, and hands both to
 * AhttpRequest. The two AhttpRequest callbacks are forwarded to the caller's UpdateListener.
 */
package com.brileza.android.util;

import android.content.Context;

import com.brileza.android.bean.CheckDownloadResBean;
import com.brileza.android.internet.AhttpRequest;
import com.brileza.android.listener.UpdateRequestInterface;

import org.apache.cordova.LOG;
import org.json.JSONObject;

/**
 * Sends the "AXUPGRADE" version-check request and reports the outcome through UpdateListener.
 */
public class CheckUpdateUtil {


    private static final String TAG = "Test CheckUpdateUtil";

    // 更新地址
    private static String APP_UPDATE_URL = "https://dev.server.example/com.ifp.ipartner/interfaceChannel";


    private Context mContext;

    public CheckUpdateUtil(Context context) {
        this.mContext = context;
        // APP_UPDATE_URL is static, so every construction replaces the address for all instances.
        // The literal initial value is replaced before any checkUpdate call can read it.
        APP_UPDATE_URL = CommonUtil.getAuthServerURL("interfaceChannel");
    }

    /**
     * 检查更新
     *
     * @param versionNo  版本号
     * @param uploadFlag 是否有更新标志
     */
    public void checkUpdate(String versionNo, String uploadFlag, final UpdateListener listener) {

        try {
            JSONObject obj = new JSONObject();
            obj.put("versionType", "1");
            obj.put("versionNo", versionNo);
            obj.put("fromChannel", "1");
            obj.put("uploadFlag", uploadFlag);
            obj.put("deviceType", "");

            JSONObject json = new JSONObject();
            json.put("order", obj);
            // Every backslash is stripped from the serialized JSON, so escaped slashes such as \/
            // become /, and any other escape loses its backslash too.
            String requestStr = CommonUtil.formatRequestPackageListJSON("AXUPGRADE", json).toString().replace("\n", "").replace("\\", "");
            LOG.d(TAG, "SELECT_URL:" + "PRD");
            LOG.d(TAG, "APP_UPDATE_URL:" + APP_UPDATE_URL);

            String url = CommonUtil.getPostRequest(APP_UPDATE_URL, requestStr);
            AhttpRequest aHttpRequest = new AhttpRequest(mContext);
            aHttpRequest.updateRequest(url, requestStr, new UpdateRequestInterface() {
                @Override
                public void netWorkSuccessCallback(CheckDownloadResBean bean) {
                    // A null bean from a successful call is reported as a failure, so
                    // onFinishedUpdate only ever receives a non-null bean.
                    if (bean != null) {
                        listener.onFinishedUpdate(bean);
                    } else {
                        LOG.d(TAG, "************返回数据为空************");
                        listener.onCheckVersionFail("返回数据有误！！！");
                    }
                }

                @Override
                public void checkVersionFailCallBack(String errorMessage) {
                    LOG.d(TAG, String.format("************返回错误：%s************", errorMessage));
                    listener.onCheckVersionFail(errorMessage);
                }
            });

        } catch (Exception e) {
            LOG.d(TAG, String.format("************返回解析异常：%s************", e.getMessage()));
            // Exceptions thrown while building the JSON or starting the request reach the listener
            // as a failure prefixed with 异常， instead of propagating.
            listener.onCheckVersionFail("异常，" + e.getMessage());
        }
    }

    public interface UpdateListener {
        void onFinishedUpdate(CheckDownloadResBean bean);

        void onCheckVersionFail(String error_msg);

    }
}
