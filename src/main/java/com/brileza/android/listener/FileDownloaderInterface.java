/*
 * Download callback: no payload on success, a message on error, an int progress.
 */
package com.brileza.android.listener;

public interface FileDownloaderInterface {
    void downloadSuccess();
    void downloadError(String message);
    void downloadProgress(int progress);
}
