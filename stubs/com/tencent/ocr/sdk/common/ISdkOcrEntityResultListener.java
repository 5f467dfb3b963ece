// Stand-in for Tencent Cloud's OCR SDK (com.tencent.ocr.sdk), which no registry here serves.
package com.tencent.ocr.sdk.common;

import com.tencent.ocr.sdk.entity.OcrProcessResult;

/** Receives a scan's answer filled into an entity class. */
public interface ISdkOcrEntityResultListener<T> {
    void onProcessSucceed(T entity, OcrProcessResult result);

    void onProcessFailed(String errorCode, String message, OcrProcessResult result);
}
