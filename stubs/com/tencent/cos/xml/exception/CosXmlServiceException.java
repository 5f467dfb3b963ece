// Stand-in for Tencent's COS SDK (com.tencent.cos.xml), which no registry here serves.
// The store's refusal: its HTTP status and the text it answered.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
