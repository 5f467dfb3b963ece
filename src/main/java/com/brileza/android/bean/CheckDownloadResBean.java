/*
 * Holds the version-check answer as ten string fields with one getter and setter each and no
 * logic. Every value, flags and version number included, is text, so callers compare strings, and
 * nothing here checks or converts them.
 */
package com.brileza.android.bean;

/**
 * The answer of the AXUPGRADE version check.
 */
public class CheckDownloadResBean {
    /**
     * No field has a default, so any never assigned reads as null.
     */
    private String errorMessage;
    private String responseCode;
    /**
     * uploadFlag and downFlag are separate values; nothing here ties them together or limits what
     * they hold.
     */
    private String uploadFlag;
    private String url;
    private String downFlag;
    private String openId;
    private String versionNo;
    private String versionType;
    private String description;
    /**
     * cosSign is stored as given, with no check of its form here.
     */
    private String cosSign;

    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
    public String getResponseCode() { return responseCode; }
    public void setResponseCode(String responseCode) { this.responseCode = responseCode; }
    public String getUploadFlag() { return uploadFlag; }
    public void setUploadFlag(String uploadFlag) { this.uploadFlag = uploadFlag; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getDownFlag() { return downFlag; }
    public void setDownFlag(String downFlag) { this.downFlag = downFlag; }
    public String getOpenId() { return openId; }
    public void setOpenId(String openId) { this.openId = openId; }
    public String getVersionNo() { return versionNo; }
    public void setVersionNo(String versionNo) { this.versionNo = versionNo; }
    public String getVersionType() { return versionType; }
    public void setVersionType(String versionType) { this.versionType = versionType; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getCosSign() { return cosSign; }
    public void setCosSign(String cosSign) { this.cosSign = cosSign; }
}
