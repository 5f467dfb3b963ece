/*
 * Sends an update-check order through RequestMessage and turns the reply into a
 * CheckDownloadResBean. The reply JSON is walked through packageList.packages to read the header
 * fields. The packages.response string is then Triple-DES decrypted into a second JSON, whose
 * order object supplies the download fields. The result goes to netWorkSuccessCallback, and parse,
 * decrypt and network errors go to checkVersionFailCallBack, both on the callback passed in.
 */
package com.brileza.android.internet;

import android.content.Context;

import com.brileza.android.bean.CheckDownloadResBean;
import com.brileza.android.cryption.ThreeDES;
import com.brileza.android.listener.RequestInterface;
import com.brileza.android.listener.UpdateRequestInterface;

import org.apache.cordova.LOG;
import org.json.JSONObject;

public class AhttpRequest {
    private Context mContext;
    private static final String TAG = "Test UpdateRequest";

    /**
     * The Context is kept only to hand to RequestMessage.getInstance on each request.
     */
    public AhttpRequest(Context mContext) {
        this.mContext = mContext;
    }

    public void updateRequest(String urlString, String orderString, final UpdateRequestInterface updateRequestCallBack) {
        RequestMessage requestMessage = RequestMessage.getInstance(mContext);
        requestMessage.doPostRequest(urlString, orderString, new RequestInterface() {
            @Override
            public void callbackSuccess(JSONObject result) {
                try {
                    org.json.JSONObject packageList = result.getJSONObject("packageList");
                    // errorMessage and responseCode come from the unencrypted header, so they are
                    // read before decryption. A missing key throws JSONException into the catch
                    // below.
                    String errorMessage = packageList.getJSONObject("packages").getJSONObject("header").getString("errorMessage");

                    String responseCode = packageList.getJSONObject("packages").getJSONObject("header").getString("responseCode");
                    String responseString = packageList.getJSONObject("packages").getString("response");
                    // The response field is Base64 ciphertext. ThreeDES.decode needs a key of at
                    // least 24 UTF-8 bytes, and a padding or key failure lands in the catch.
                    responseString = ThreeDES.decode(responseString, "REPLACE_WITH_24BYTE_KEY!");
                    LOG.d(TAG, "解密结果：decode");
                    org.json.JSONObject jsonObject = new org.json.JSONObject(responseString);
                    // All five order fields are required, because getString throws when one is
                    // absent. A single missing field therefore turns the whole reply into a
                    // failure callback.
                    String url = jsonObject.getJSONObject("order").getString("URL");
                    String uploadFlag = jsonObject.getJSONObject("order").getString("uploadFlag");
                    String versionNo = jsonObject.getJSONObject("order").getString("versionNo");
                    String description = jsonObject.getJSONObject("order").getString("description");
                    String cosSign = jsonObject.getJSONObject("order").getString("cosSign");

                    // With a null callback the bean is not built, and the decrypted reply is
                    // discarded.
                    if (updateRequestCallBack != null) {
                        CheckDownloadResBean checkDownLoadBean = new CheckDownloadResBean();
                        checkDownLoadBean.setErrorMessage(errorMessage);
                        checkDownLoadBean.setResponseCode(responseCode);
                        checkDownLoadBean.setUploadFlag(uploadFlag);
                        checkDownLoadBean.setUrl(url);
                        // downFlag, openId and versionType are fixed values here and are not read
                        // from the reply.
                        checkDownLoadBean.setDownFlag("1");
                        checkDownLoadBean.setOpenId("");
                        checkDownLoadBean.setVersionNo(versionNo);
                        checkDownLoadBean.setVersionType("1");
                        checkDownLoadBean.setDescription(description);
                        checkDownLoadBean.setCosSign(cosSign);
                        updateRequestCallBack.netWorkSuccessCallback(checkDownLoadBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.e(TAG, e.getMessage());
                    // Messages from parsing or decryption get a Chinese "exception," prefix.
                    // Network errors in callbackError are passed on unchanged.
                    updateRequestCallBack.checkVersionFailCallBack("异常，" + e.getMessage());
                }
            }

            @Override
            public void callbackError(String errorMessage) {
                LOG.e(TAG, "callbackError : " + errorMessage);
                updateRequestCallBack.checkVersionFailCallBack(errorMessage);
            }
        });
    }

}
