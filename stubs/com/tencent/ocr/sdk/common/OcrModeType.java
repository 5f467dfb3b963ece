// Stand-in for Tencent Cloud's OCR SDK (com.tencent.ocr.sdk), which no registry here serves.
package com.tencent.ocr.sdk.common;

/** How a scan is taken: automatic capture, falling back to a manual shot. */
public enum OcrModeType {
    OCR_DETECT_AUTO_MANUAL
}
