// Stand-in for Tencent Cloud's OCR SDK (com.tencent.ocr.sdk), which no registry here serves.
package com.tencent.ocr.sdk.entity;

/** An ID-card answer; OcrSDKKit fills each field from the reply key of the same name. */
public class IdCardOcrResult {
    public String name;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String idNum;
    public String authority;
    public String validDate;
    /** JSON text: Quality, BorderCodeValue, IdCard (cropped card, Base64), Portrait (Base64). */
    public String advancedInfo;
    public String requestId;
}
