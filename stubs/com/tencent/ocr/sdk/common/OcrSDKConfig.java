// Stand-in for Tencent Cloud's OCR SDK (com.tencent.ocr.sdk), which no registry here serves.
package com.tencent.ocr.sdk.common;

/** Start-up settings of the OCR kit: the keys it signs requests with and its capture options. */
public class OcrSDKConfig {
    String secretId;
    String secretKey;
    String tempToken;
    OcrType ocrType;
    OcrModeType modeType;
    boolean reflectWarn, reshootWarn, copyWarn, borderCheckWarn, cropPortrait, cropIdCard, quality, invalidDateWarn;
    long autoTimeout;

    public static Builder newBuilder(String secretId, String secretKey, String tempToken) {
        return new Builder(secretId, secretKey, tempToken);
    }

    public static class Builder {
        private final OcrSDKConfig config = new OcrSDKConfig();

        Builder(String secretId, String secretKey, String tempToken) {
            config.secretId = secretId;
            config.secretKey = secretKey;
            config.tempToken = tempToken;
        }

        public Builder setOcrType(OcrType ocrType) {
            config.ocrType = ocrType;
            return this;
        }

        public Builder setModeType(OcrModeType modeType) {
            config.modeType = modeType;
            return this;
        }

        public Builder setReflectWarn(boolean warn) {
            config.reflectWarn = warn;
            return this;
        }

        public Builder setAutoTimeout(long timeoutMs) {
            config.autoTimeout = timeoutMs;
            return this;
        }

        public Builder setReshootWarn(boolean warn) {
            config.reshootWarn = warn;
            return this;
        }

        public Builder setCopyWarn(boolean warn) {
            config.copyWarn = warn;
            return this;
        }

        public Builder setBorderCheckWarn(boolean warn) {
            config.borderCheckWarn = warn;
            return this;
        }

        public Builder setCropPortrait(boolean crop) {
            config.cropPortrait = crop;
            return this;
        }

        public Builder setCropIdCard(boolean crop) {
            config.cropIdCard = crop;
            return this;
        }

        public Builder setQuality(boolean quality) {
            config.quality = quality;
            return this;
        }

        public Builder setInvalidDateWarn(boolean warn) {
            config.invalidDateWarn = warn;
            return this;
        }

        public OcrSDKConfig build() {
            return config;
        }
    }
}
