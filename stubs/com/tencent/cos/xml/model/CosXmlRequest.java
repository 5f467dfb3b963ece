// Stand-in for Tencent's COS SDK (com.tencent.cos.xml), which no registry here serves.
// One object of a bucket and who hears its bytes go by. The bucket is the store's host (see
// CosXmlService), so the name given here is not kept.
package com.tencent.cos.xml.model;

import com.tencent.cos.xml.listener.CosXmlProgressListener;

public abstract class CosXmlRequest {
    public final String cosPath;
    public CosXmlProgressListener progressListener;

    protected CosXmlRequest(String bucket, String cosPath) {
        this.cosPath = cosPath;
    }

    public void setProgressListener(CosXmlProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
