// Stand-in for Tencent QCloud foundation (com.tencent.qcloud.core), which no registry here serves:
// hands out the subclass's credentials, fetching new ones when there are none or they expired.
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;

public abstract class BasicLifecycleCredentialProvider {
    private QCloudLifecycleCredentials credentials;

    public synchronized QCloudLifecycleCredentials getCredentials() throws QCloudClientException {
        if (credentials == null || credentials.expiredTime <= System.currentTimeMillis() / 1000) {
            credentials = fetchNewCredentials();
        }
        return credentials;
    }

    protected abstract QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException;
}
