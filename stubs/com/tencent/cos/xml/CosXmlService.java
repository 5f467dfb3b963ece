// Stand-in for Tencent's COS SDK (com.tencent.cos.xml), which no registry here serves.
// It does real transfers against the object store of the app's stand-in server, whose base the
// system property "app.server" names (the bucket's host): PUT and GET of <app.server><key>, each
// signed with the provider's temporary keys (q-ak=<id>&q-signature=<hex HMAC-SHA1 of
// "METHOD\npath" under the secret key>, and the session token in x-cos-security-token). An
// upload's access URL is that address.
package com.tencent.cos.xml;

import android.content.Context;
import android.util.Log;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.GetObjectResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CosXmlService {
    private static final String TAG = "CosXmlService";

    private final CosXmlServiceConfig config;
    private final BasicLifecycleCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public PutObjectResult putObject(PutObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        return upload(request, new PutObjectResult());
    }

    public void putObjectAsync(PutObjectRequest request, CosXmlResultListener listener) {
        async(request, () -> putObject(request), listener);
    }

    public GetObjectResult getObject(GetObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        GetObjectResult result = new GetObjectResult();
        HttpURLConnection conn = open("GET", request);
        try {
            answer(conn, result);
            String key = request.cosPath;
            File target = new File(request.saveDir, key.substring(key.lastIndexOf('/') + 1));
            target.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                copy(in, out, conn.getContentLengthLong(), request.progressListener);
            }
            return result;
        } catch (IOException e) {
            throw new CosXmlClientException(e);
        } finally {
            conn.disconnect();
        }
    }

    public void getObjectAsync(GetObjectRequest request, CosXmlResultListener listener) {
        async(request, () -> getObject(request), listener);
    }

    /** Sends the request's bytes as the object and fills result with the answer and the object's address. */
    public <T extends CosXmlResult> T upload(PutObjectRequest request, T result) throws CosXmlClientException, CosXmlServiceException {
        HttpURLConnection conn = open("PUT", request);
        try {
            long length = request.length();
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(length);
            try (InputStream in = request.open(); OutputStream out = conn.getOutputStream()) {
                copy(in, out, length, request.progressListener);
            }
            answer(conn, result);
            result.accessUrl = conn.getURL().toString();
            return result;
        } catch (IOException e) {
            throw new CosXmlClientException(e);
        } finally {
            conn.disconnect();
        }
    }

    /** A request's work, run by async. */
    public interface Work {
        CosXmlResult run() throws CosXmlClientException, CosXmlServiceException;
    }

    /** Runs the work on a thread of its own and tells the listener how it ended. */
    public static void async(CosXmlRequest request, Work work, CosXmlResultListener listener) {
        new Thread(() -> {
            try {
                listener.onSuccess(request, work.run());
            } catch (CosXmlClientException e) {
                listener.onFail(request, e, null);
            } catch (CosXmlServiceException e) {
                listener.onFail(request, null, e);
            }
        }, TAG).start();
    }

    private HttpURLConnection open(String method, CosXmlRequest request) throws CosXmlClientException {
        String path = "/" + request.cosPath;
        try {
            QCloudLifecycleCredentials credentials = credentialProvider.getCredentials();
            URI base = URI.create(System.getProperty("app.server", ""));
            URL url = new URI(base.getScheme(), base.getAuthority(), base.getPath().replaceAll("/$", "") + path, null, null).toURL();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(method);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(credentials.secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = String.format("%040x", new BigInteger(1, mac.doFinal((method + "\n" + path).getBytes(StandardCharsets.UTF_8))));
            conn.setRequestProperty("Authorization", "q-ak=" + credentials.secretId + "&q-signature=" + signature);
            conn.setRequestProperty("x-cos-security-token", credentials.token);
            if (config.debuggable) {
                Log.d(TAG, method + " " + url);
            }
            return conn;
        } catch (Exception e) {
            throw new CosXmlClientException(e);
        }
    }

    /** Puts the store's status in result, and its text in the exception when it refused. */
    private static void answer(HttpURLConnection conn, CosXmlResult result) throws IOException, CosXmlServiceException {
        result.httpCode = conn.getResponseCode();
        result.httpMessage = conn.getResponseMessage();
        if (result.httpCode / 100 != 2) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            InputStream err = conn.getErrorStream();
            if (err != null) {
                copy(err, text, -1, null);
            }
            // The real CosXmlServiceException parses the store's XML error body into separate
            // status, error code and request id fields. Here the status and the raw body text are
            // only joined into the message, for example "403 <body>".
            throw new CosXmlServiceException(result.httpCode + " " + text.toString("UTF-8"));
        }
    }

    private static void copy(InputStream in, OutputStream out, long total, CosXmlProgressListener listener) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
            done += len;
            if (listener != null) {
                listener.onProgress(done, total);
            }
        }
    }
}
