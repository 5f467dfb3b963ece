// Stand-in for Tencent Cloud's OCR SDK (com.tencent.ocr.sdk), which no registry here serves.
package com.tencent.ocr.sdk.entity;

/** The captured image (JPEG, Base64) and the id of the request made for it. */
public class OcrProcessResult {
    private final String imageBase64Str;
    private final String requestId;

    public OcrProcessResult(String imageBase64Str, String requestId) {
        this.imageBase64Str = imageBase64Str;
        this.requestId = requestId;
    }

    public String getImageBase64Str() {
        return imageBase64Str;
    }

    public String getRequestId() {
        return requestId;
    }
}
