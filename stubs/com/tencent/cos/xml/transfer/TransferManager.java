// Stand-in for Tencent's COS SDK (com.tencent.cos.xml), which no registry here serves.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.model.object.PutObjectRequest;

public class TransferManager {
    private final CosXmlService service;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
    }

    /** An upload of bytes in memory; it starts when its result listener is set. */
    public COSXMLUploadTask upload(String bucket, String cosPath, byte[] data) {
        return new COSXMLUploadTask(service, new PutObjectRequest(bucket, cosPath, data));
    }
}
