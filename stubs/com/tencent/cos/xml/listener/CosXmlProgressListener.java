// Stand-in for Tencent's COS SDK (com.tencent.cos.xml), which no registry here serves.
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
