// Stand-in for Tencent Cloud's OCR SDK (com.tencent.ocr.sdk), which no registry here serves.
package com.tencent.ocr.sdk.common;

import com.tencent.ocr.sdk.entity.OcrProcessResult;

/** Receives a scan's answer as the JSON text of the recognition reply. */
public interface ISDKKitResultListener {
    void onProcessSucceed(String response, OcrProcessResult result);

    void onProcessFailed(String errorCode, String message, OcrProcessResult result);
}
