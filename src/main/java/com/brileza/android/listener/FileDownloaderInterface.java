package com.brileza.android.listener;

public interface FileDownloaderInterface {
    void downloadSuccess();
    void downloadError(String message);
    void downloadProcess(int progress);
}
