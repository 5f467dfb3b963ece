// Stand-in for Tencent's COS SDK (com.tencent.cos.xml), which no registry here serves.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;

public class COSXMLUploadTask {
    private final CosXmlService service;
    private final PutObjectRequest request;

    COSXMLUploadTask(CosXmlService service, PutObjectRequest request) {
        this.service = service;
        this.request = request;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        request.setProgressListener(listener);
    }

    /** Starts the upload on a thread of its own; the listener hears how it ended. */
    public void setCosXmlResultListener(CosXmlResultListener listener) {
        CosXmlService.async(request, () -> service.upload(request, new COSXMLUploadTaskResult()), listener);
    }

    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }
}
