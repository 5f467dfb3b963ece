// Stand-in for Tencent's COS SDK (com.tencent.cos.xml), which no registry here serves.
// A request that did not reach the store or whose answer could not be read.
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(Throwable cause) {
        super(cause.toString(), cause);
    }
}
