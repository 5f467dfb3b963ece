/*
 * Runs HTTP POST and GET requests on one shared OkHttp client and delivers each outcome to a
 * NetWorkInterface on the main thread. getInstance builds the client once, with 15-second
 * timeouts, connection-failure retry switched off and a RetryRequestInterceptor(3). When
 * Configuration.isCheck is set, it also installs a trust store holding only the bundled
 * certificate. Every getInstance call stores its callback in a static field, and each request
 * method copies that field when it starts, so getInstance must be called with the intended
 * callback right before doPostRequest or doGetRequest. OkHttp callbacks post a Message whose what
 * code selects the callback method and whose obj is the captured listener.
 */
package com.brileza.android.internet;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brileza.android.config.Configuration;
import com.brileza.android.listener.NetWorkInterface;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.LOG;

/**
 * 网络请求类
 */
public class NetWorkMessage {
    private static final String TAG = "Test NetWorkMessage";
    /**
     * These are the what codes 0 to 5 placed on each Message. The handler maps failure and
     * exception to the same netWorkFailureCallback.
     */
    private final int success = 0;
    private final int failure = 1;
    private final int timeout = 2;
    private final int cancel = 3;
    private final int callFailure = 4;
    private final int exception = 5;
    /**
     * client and instance are created together on the first getInstance call, and killRequest and
     * both request methods dereference client, so that call must come first.
     */
    private static OkHttpClient client;
    private static NetWorkMessage instance;
    /**
     * Overwritten by every getInstance call, so it always holds the most recent caller's callback.
     */
    private static NetWorkInterface netWorkInterface;
    /**
     * Bound to the main Looper, so handleMessage and every callback run on the UI thread,
     * whichever OkHttp thread sent the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 每条消息带着发出它的请求的回调，重叠的请求各自收到自己的结果
            NetWorkInterface netWorkInterface = (NetWorkInterface) msg.obj;
            switch (msg.what) {
                case success:
                    // The bundle holds the full response body text under the key "callback".
                    Bundle bundle = msg.getData();
                    netWorkInterface.netWorkSuccessCallback(bundle);
                    break;
                case failure:
                    netWorkInterface.netWorkFailureCallback();
                    break;
                case timeout:
                    netWorkInterface.netWorkTimeOutCallback();
                    break;
                case cancel:
                    netWorkInterface.netWorkCancelCallback();
                    break;
                case callFailure:
                    // Here "callback" holds the HTTP status code as text, for example "404".
                    Bundle failureBundle = msg.getData();
                    netWorkInterface.callFailureCallback(failureBundle);
                    break;
                case exception:
                    netWorkInterface.netWorkFailureCallback();
                    break;
                default:
                    break;
            }
        }
    };

    private NetWorkMessage() {

    }

    /**
     * 单例模式创建对象
     *
     * @return NetWorkMessage
     */
    public static NetWorkMessage getInstance(Context mContext, NetWorkInterface callBackCall) {
        // Setup runs only on the first call. Later calls ignore mContext and only replace the
        // callback, so Configuration.isCheck and the certificate are read once per process.
        if (instance == null) {
            instance = new NetWorkMessage();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Connect, read and write each have their own 15-second limit, so one call can take
            // longer than 15 s in total. Repeats come only from the interceptor added last,
            // because OkHttp's own connection-failure retry is off.
            builder.retryOnConnectionFailure(false)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(new RetryRequestInterceptor(3));
            if (Configuration.isCheck) {
                LOG.d(TAG, "**************加载HTTPS证书************");
                // The socket factory comes from a context that trusts only certificate.cer from
                // the app assets.
                builder.sslSocketFactory(getCerSSLContext(mContext).getSocketFactory());
            } else {
                LOG.d(TAG, "**************不加载HTTPS证书************");
            }
            client = builder.build();
        }
        netWorkInterface = callBackCall;
        return instance;
    }


    public final void doPostRequest(String urlString, String orderString) {
        // Copying the static field into a final local pins this request's callback. A later
        // getInstance call changes the field but not this listener.
        final NetWorkInterface listener = netWorkInterface;
        LOG.d(TAG, "********************urlString:" + urlString + "*************************");
        LOG.d(TAG, "********************上传至网络的数据:" + orderString + "*****************");
        try {
            // orderString is sent unchanged as a UTF-8 JSON body.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), orderString);
            Request request = new Request.Builder().url(urlString).post(body).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LOG.d(TAG, "**********************请求网络失败*************************");
                    e.printStackTrace();
                    Message message = new Message();
                    message.obj = listener;
                    // A SocketTimeoutException maps to timeout, an IOException whose message is
                    // exactly "Socket closed" maps to cancel, and any other IOException maps to
                    // failure.
                    if (e instanceof SocketTimeoutException) {
                        message.what = timeout;
                        handler.sendMessage(message);
                    } else if ("Socket closed".equals(e.getMessage())) {
                        message.what = cancel;
                        handler.sendMessage(message);
                    } else {
                        message.what = failure;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LOG.d(TAG, "*******网络请求成功:" + response.toString() + "*******");
                    Message message = new Message();
                    message.obj = listener;
                    // Only status 200 counts as success. Any other code, including 201 or 204,
                    // reaches callFailureCallback with the code as text.
                    if (response.code() == 200) {
                        LOG.d(TAG, "**********************请求数据成功*************************");
                        Bundle bundle = new Bundle();
                        // string() reads the whole body into memory before the message is built.
                        bundle.putString("callback", response.body().string());
                        message.setData(bundle);
                        message.what = success;
                    } else {
                        LOG.d(TAG, "**********************请求数据失败*************************");
                        Bundle bundle = new Bundle();
                        bundle.putString("callback", String.valueOf(response.code()));
                        message.setData(bundle);
                        message.what = callFailure;
                    }
                    handler.sendMessage(message);
                    // The body is closed after the message is posted. In the non-200 branch the
                    // body was never read, so this close is what releases it.
                    response.body().close();

                }
            });
        } catch (Exception e) {
            LOG.d(TAG, "**********************加密数据出错*************************");
            Message message = new Message();
            message.obj = listener;
            message.what = exception;
            handler.sendMessage(message);
        }
    }

    public final void doGetRequest(String urlString) {
        // The callback is captured here in the same way as in doPostRequest.
        final NetWorkInterface listener = netWorkInterface;
        LOG.d(TAG, "********************urlString:" + urlString + "*************************");
        try {
            Request request = new Request.Builder().url(urlString).get().build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LOG.d(TAG, "**********************请求网络失败*************************");
                    e.printStackTrace();
                    Message message = new Message();
                    message.obj = listener;
                    if (e instanceof SocketTimeoutException) {
                        message.what = timeout;
                        handler.sendMessage(message);
                    } else if ("Socket closed".equals(e.getMessage())) {
                        message.what = cancel;
                        handler.sendMessage(message);
                    } else {
                        message.what = failure;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LOG.d(TAG, "*******网络请求成功:" + response.toString() + "*******");
                    Message message = new Message();
                    message.obj = listener;
                    if (response.code() == 200) {
                        LOG.d(TAG, "**********************请求数据成功*************************");
                        Bundle bundle = new Bundle();
                        bundle.putString("callback", response.body().string());
                        message.setData(bundle);
                        message.what = success;
                    } else {
                        LOG.d(TAG, "**********************请求数据失败*************************");
                        Bundle bundle = new Bundle();
                        bundle.putString("callback", String.valueOf(response.code()));
                        message.setData(bundle);
                        message.what = callFailure;
                    }
                    handler.sendMessage(message);
                    response.body().close();

                }
            });
        } catch (Exception e) {
            LOG.d(TAG, "**********************加密数据出错*************************");
        }
    }

    /**
     * 终止网络请求
     */
    public static final void killRequest() {
        // cancelAll stops every queued and running call on the shared client, including other
        // callers' calls. Their onFailure then reports through the mapping above.
        client.dispatcher().cancelAll();
    }

    private static SSLContext getSSLContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    /**
     * Builds a TLS context whose only trust anchor is certificate.cer from the assets.
     * Certificate, key store, algorithm and I/O errors are printed, and the method then returns
     * null.
     */
    private static SSLContext getCerSSLContext(Context mContext) {
        SSLContext sslContext = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream is = mContext.getAssets().open("certificate.cer");
            Certificate ca = certificateFactory.generateCertificate(is);

            // 创建一个默认类型的KeyStore，存储我们信任的证书
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null arguments creates an empty key store, so the bundled certificate
            // becomes the only trusted entry and system CAs are not consulted.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            sslContext = SSLContext.getInstance("TLS");
            // The null key managers mean no client certificate is offered, and the null
            // SecureRandom lets the provider pick its own.
            sslContext.init(null, trustManagers, null);

        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sslContext;
    }
}
