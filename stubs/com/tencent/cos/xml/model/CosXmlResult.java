// Stand-in for Tencent's COS SDK (com.tencent.cos.xml), which no registry here serves.
// The store's answer: status, message and, for uploads, the object's address.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public int httpCode;
    public String httpMessage;
    public String accessUrl;

    public String printResult() {
        return httpCode + " " + httpMessage + (accessUrl == null ? "" : " " + accessUrl);
    }
}
