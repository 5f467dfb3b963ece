// Stand-in for Tencent's COS SDK (com.tencent.cos.xml), which no registry here serves.
// Stores a local file, or bytes in memory, as an object.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PutObjectRequest extends CosXmlRequest {
    private final String srcPath;
    private final byte[] data;

    public PutObjectRequest(String bucket, String cosPath, String srcPath) {
        super(bucket, cosPath);
        this.srcPath = srcPath;
        this.data = null;
    }

    public PutObjectRequest(String bucket, String cosPath, byte[] data) {
        super(bucket, cosPath);
        this.srcPath = null;
        this.data = data;
    }

    public long length() {
        return data != null ? data.length : new File(srcPath).length();
    }

    public InputStream open() throws IOException {
        return data != null ? new ByteArrayInputStream(data) : new FileInputStream(srcPath);
    }
}
