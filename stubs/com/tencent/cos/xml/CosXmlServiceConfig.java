// Stand-in for Tencent's COS SDK (com.tencent.cos.xml), which no registry here serves.
// The app id and region of the buckets, and whether each request is logged.
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    public final String appid;
    public final String region;
    public final boolean debuggable;

    private CosXmlServiceConfig(Builder builder) {
        appid = builder.appid;
        region = builder.region;
        debuggable = builder.debuggable;
    }

    public static class Builder {
        private String appid;
        private String region;
        private boolean debuggable;

        public Builder setAppidAndRegion(String appid, String region) {
            this.appid = appid;
            this.region = region;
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
