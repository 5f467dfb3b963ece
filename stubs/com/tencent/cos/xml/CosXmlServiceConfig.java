// Stand-in for Tencent's COS SDK (com.tencent.cos.xml), which no registry here serves.
// Whether each request is logged; the app id and region are not kept, the store's host being
// the bucket's (see CosXmlService).
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    public final boolean debuggable;

    private CosXmlServiceConfig(Builder builder) {
        debuggable = builder.debuggable;
    }

    public static class Builder {
        private boolean debuggable;

        public Builder setAppidAndRegion(String appid, String region) {
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
