// Stand-in for Tencent QCloud foundation (com.tencent.qcloud.core), which no registry here serves:
// the keys and session token a server hands out for a while.
package com.tencent.qcloud.core.auth;

public class SessionQCloudCredentials extends QCloudLifecycleCredentials {
    public SessionQCloudCredentials(String secretId, String secretKey, String token, long startTime, long expiredTime) {
        super(secretId, secretKey, token, startTime, expiredTime);
    }
}
