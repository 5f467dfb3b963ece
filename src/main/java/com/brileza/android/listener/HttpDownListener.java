/*
 * Download listener that gets the OkHttp Call with either a failure message or the Response plus
 * current and total counts.
 */
package com.brileza.android.listener;

import okhttp3.Call;
import okhttp3.Response;

/**
 * http下载进度
 */
public interface HttpDownListener {
    void onFailure(Call call, String message);
    void onResponse(Call call, Response response, long current, long total);

}
