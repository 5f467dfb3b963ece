// Stand-in for Tencent's COS SDK (com.tencent.cos.xml), which no registry here serves.
// Fetches an object into saveDir under the last part of its key.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetObjectRequest extends CosXmlRequest {
    public final String saveDir;

    public GetObjectRequest(String bucket, String cosPath, String saveDir) {
        super(bucket, cosPath);
        this.saveDir = saveDir;
    }
}
