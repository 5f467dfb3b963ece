// Stand-in for Tencent QCloud foundation (com.tencent.qcloud.core), which no registry here serves:
// temporary keys with the seconds they are good from and until, which the COS stand-in signs with.
package com.tencent.qcloud.core.auth;

public abstract class QCloudLifecycleCredentials {
    public final String secretId;
    public final String secretKey;
    public final String token;
    public final long startTime;
    public final long expiredTime;

    protected QCloudLifecycleCredentials(String secretId, String secretKey, String token, long startTime, long expiredTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.startTime = startTime;
        this.expiredTime = expiredTime;
    }
}
