/*
 * Fetches temporary storage credentials from the auth server with a blocking HTTP GET and wraps
 * them as SessionQCloudCredentials for the qcloud SDK. The base lifecycle provider invokes
 * fetchNewCredentials to get them. Two JSON response shapes are accepted. The expiry defaults to
 * 30 minutes after the start time.
 */
package com.brileza.android.util;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.cordova.LOG;
import org.json.JSONObject;

public class BrilezaCredentialProvider extends BasicLifecycleCredentialProvider {
    private static final String TAG = "Test " + BrilezaCredentialProvider.class.getSimpleName();

    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
        String tmpSecretId = "";
        String tmpSecretKey = "";
        String sessionToken = "";
        // Both times are Unix seconds. For example, a start of 1,000,000 gives a default expiry of
        // 1,001,800.
        long startTime = System.currentTimeMillis() / 1000;
        long expiredTime = 30 * 60 + startTime;

        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(CommonUtil.getAuthServerURL("storagestr/index"))
                    .get()
                    .build();
            Call call = client.newCall(request);
            // execute() is synchronous and blocks the calling thread until the response arrives.
            Response resp = call.execute();
            JSONObject jsonObject = new JSONObject(resp.body().string());
            // the response carries temporary secrets, so only its presence is logged
            LOG.d(TAG, "resp is received");
            JSONObject credentials;
            // One shape has lower-camel keys under data.credentials plus data.expiredTime. The
            // other has capitalized keys under Credentials plus a top-level ExpiredTime. Any
            // missing key throws a JSONException into the catch below.
            if (jsonObject.has("data")) {
                credentials = jsonObject.getJSONObject("data").getJSONObject("credentials");
                tmpSecretId = credentials.getString("tmpSecretId");
                tmpSecretKey = credentials.getString("tmpSecretKey");
                sessionToken = credentials.getString("sessionToken");
                expiredTime = jsonObject.getJSONObject("data").getLong("expiredTime");
            } else {
                credentials = jsonObject.getJSONObject("Credentials");
                tmpSecretId = credentials.getString("TmpSecretId");
                tmpSecretKey = credentials.getString("TmpSecretKey");
                sessionToken = credentials.getString("Token");
                expiredTime = jsonObject.getLong("ExpiredTime");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.e(TAG, e.getMessage());
            // Without the keys (server unreachable, refused, or a key missing) this is a failure,
            // not empty keys kept until they expire; only a missing expiry keeps the default.
            if (tmpSecretId.isEmpty() || tmpSecretKey.isEmpty() || sessionToken.isEmpty()) {
                QCloudClientException failure = new QCloudClientException();
                failure.initCause(e);
                throw failure;
            }
        }

        // startTime comes from the device clock, while the expiry usually comes from the server.
        return new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime,
                expiredTime);
    }
}
