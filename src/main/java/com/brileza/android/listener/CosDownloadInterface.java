/*
 * Download callback: local path on success, a message on failure, progress against a max.
 */
package com.brileza.android.listener;

public interface CosDownloadInterface {
    void downloadSuccess(String downloadPath);
    void downloadFail(String msg);
    void downloadProgress(long progress, long max);
}
