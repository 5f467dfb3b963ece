/*
 * Sends a JSON body as a UTF-8 HTTP POST and returns the answer's body decoded as UTF-8. It
 * returns null for an empty or null URL, for any status but 200, and for any exception, which is
 * logged.
 */
package cn.org.bjca.anysign.core.ocr;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON to the recognition service; blocking, so never on the main thread.
 */
public class BJCAAnySignHttpUtil {
    /**
     * Applies to connecting and to each read on its own, so a slow answer can take longer than 15
     * s in all.
     */
    private static final int TIMEOUT_MS = 15000;

    /** The answer's body as a String, or null when the post failed. */
    public static Object post(String url, String json) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the output stream ends the request body before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, counts as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Reads 4 KB at a time until read reports the end of the stream with -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w("AnySign", "recognition post failed: " + e.getMessage());
            return null;
        } finally {
            // Runs on every return path, so the connection is freed after success and after
            // failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
