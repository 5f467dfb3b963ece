/*
 * Upload callback: result string on success, a message on failure, progress against a max.
 */
package com.brileza.android.listener;

public interface CosUploadInterface {
    void uploadSuccess(String uploadRes);
    void uploadFail(String msg);
    void uploadProgress(long progress, long max);
}
