// Stand-in for Tencent's COS SDK (com.tencent.cos.xml), which no registry here serves.
// A blocking upload of a local file; the stand-in sends it in one request whatever the slice size.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;

public class UploadService {
    private final CosXmlService service;
    private final ResumeData resumeData;
    private CosXmlProgressListener progressListener;

    public UploadService(CosXmlService service, ResumeData resumeData) {
        this.service = service;
        this.resumeData = resumeData;
    }

    public void setProgressListener(CosXmlProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public UploadServiceResult upload() throws CosXmlClientException, CosXmlServiceException {
        // Only bucket, cosPath and srcPath are read, so an earlier upload is never resumed from
        // uploadId, whereas the real service continues the multipart upload that uploadId names.
        PutObjectRequest request = new PutObjectRequest(resumeData.bucket, resumeData.cosPath, resumeData.srcPath);
        request.setProgressListener(progressListener);
        return service.upload(request, new UploadServiceResult());
    }

    public static class ResumeData {
        public String bucket;
        public String cosPath;
        public String srcPath;
        public long sliceSize;
        public String uploadId;
    }

    public static class UploadServiceResult extends CosXmlResult {
    }
}
