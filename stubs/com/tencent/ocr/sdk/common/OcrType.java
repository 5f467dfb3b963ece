// Stand-in for Tencent Cloud's OCR SDK (com.tencent.ocr.sdk), which no registry here serves.
package com.tencent.ocr.sdk.common;

/** What a scan is to read. */
public enum OcrType {
    IDCardOCR_FRONT, IDCardOCR_BACK, BankCardOCR
}
