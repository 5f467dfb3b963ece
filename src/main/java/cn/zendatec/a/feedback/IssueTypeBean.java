/*
 * Holds one code and its name as two nullable strings with plain accessors; nothing checks that a
 * code and a name belong together.
 */
package cn.zendatec.a.feedback;

/**
 * 问题类型码表中的一行（issueTypeArray 的 {issueCode, issueName}）。
 */
public class IssueTypeBean {
    private String issueCode;
    private String issueName;

    public String getIssueCode() {
        return issueCode;
    }

    public void setIssueCode(String issueCode) {
        this.issueCode = issueCode;
    }

    public String getIssueName() {
        return issueName;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }
}
