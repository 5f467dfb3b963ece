package com.brileza.android.bean;

/**
 * A page's hand-signature request: the signer (name, card number, card type "1" passport, else
 * ID card), the key word placing the signature, the face picture (local name or URL), the prefix
 * of the files written, and "1" when the signing time is to be stamped.
 */
public class HandSignParamBean {
    private String name;
    private String authNo;
    private String authType;
    private String signTitle;
    private String cloudPath;
    private String signPerson;
    private String signTimeTag;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAuthNo() { return authNo; }
    public void setAuthNo(String authNo) { this.authNo = authNo; }
    public String getAuthType() { return authType; }
    public void setAuthType(String authType) { this.authType = authType; }
    public String getSignTitle() { return signTitle; }
    public void setSignTitle(String signTitle) { this.signTitle = signTitle; }
    public String getCloudPath() { return cloudPath; }
    public void setCloudPath(String cloudPath) { this.cloudPath = cloudPath; }
    public String getSignPerson() { return signPerson; }
    public void setSignPerson(String signPerson) { this.signPerson = signPerson; }
    public String getSignTimeTag() { return signTimeTag; }
}
