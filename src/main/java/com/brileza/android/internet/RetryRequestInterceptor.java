/*
 * OkHttp interceptor that sends the request again when it throws an IOException or returns a
 * non-2xx status, blocking the calling thread for a growing delay between tries. It makes at most
 * maxRetryTimes + 1 attempts and then rethrows the last exception.
 */
package com.brileza.android.internet;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * http重试机制
 */
public class RetryRequestInterceptor implements Interceptor {
    private int maxRetryTimes;

    // 重试延迟（毫秒）
    private static final int RETRY_DELAY_BASE = 1000;

    /**
     * The delay is chosen by the attempt that just failed: 1000 ms after the first, 2000 ms after
     * the second, and 4000 ms after the third and every later one.
     */
    private static final int[] RETRY_DELAYS = {
            RETRY_DELAY_BASE,
            RETRY_DELAY_BASE * 2,
            RETRY_DELAY_BASE * 4
    };

    public RetryRequestInterceptor(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // With maxRetryTimes 2, attempt 1 fails and waits 1000 ms, attempt 2 fails and waits 2000
        // ms, and attempt 3 fails and its exception is rethrown. A value of zero or less gives a
        // single attempt.
        int attempt = 1;
        while (true) {
            try {
                Response response = chain.proceed(request);
                // 检查状态码，判断请求是否失败
                if (!response.isSuccessful()) {
                    // 关闭失败的响应，释放连接后再重试
                    response.close();
                    // Turning the status into an IOException sends it down the same retry path.
                    // After the last attempt the caller gets this exception, not the failed
                    // response.
                    throw new IOException("Unexpected response code: " + response.code());
                }
                return response;
            } catch (IOException e) {
                if (attempt > maxRetryTimes) {
                    // 重试次数已达到最大值，抛出异常并退出
                    throw e;
                }

                // 超出延迟表长度时沿用最后一个延迟
                int delay = RETRY_DELAYS[Math.min(attempt - 1, RETRY_DELAYS.length - 1)];
                System.out.println("Attempt " + attempt + " failed, retrying in " + delay + "ms...");
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException ex) {
                    // 线程被中断，抛出异常
                    Thread.currentThread().interrupt();
                    throw new IOException("Interrupted while retrying", ex);
                }
                attempt++;
            }
        }
    }
}
