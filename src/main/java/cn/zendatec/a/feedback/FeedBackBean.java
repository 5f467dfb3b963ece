/*
 * Plain mutable holder of 35 text fields, each with a getter and setter and no checks, so every
 * value, including scores, times and flags, stays the string it was given, and a field never set
 * reads back as null. Being Serializable is what lets it travel in an Intent extra; any added
 * field must be serializable too, or parceling the Intent fails.
 */
package cn.zendatec.a.feedback;

import java.io.Serializable;

/**
 * 一条意见反馈（马上办），由 AXTRACTLIST 列表解析而来，作为 extra "data" 交给 FeedBackActivity。
 */
public class FeedBackBean implements Serializable {

    private String feedbackId;
    private String agentCode;
    private String messageContent;
    /**
     * Up to five image locations in fixed slots rather than a list; an unused slot is null, and a
     * sixth image has nowhere to go.
     */
    private String imageUrl1;
    private String imageUrl2;
    private String imageUrl3;
    private String imageUrl4;
    private String imageUrl5;
    private String messageTitle;
    private String issueInfoId;
    private String issueType;
    private String issueName;
    /**
     * Code and display name are stored side by side, as channelId and channelName are; setting one
     * leaves the other unchanged, so nothing here keeps a pair consistent.
     */
    private String issueStatusCode;
    private String issueStatusName;
    /**
     * Times are free text; no format is parsed or checked here, so callers must parse them before
     * comparing.
     */
    private String issueTime;
    /**
     * The reply and review groups each carry their own id, message and time, with no link between
     * them in this class.
     */
    private String replyInfoId;
    private String replyMessage;
    private String replyTime;
    private String reviewInfoId;
    private String reviewMessage;
    private String reviewTime;
    /**
     * Scores are strings: an absent score is null, not 0, so parse with a null check before any
     * arithmetic.
     */
    private String score1;
    private String score2;
    private String score3;
    private String score4;
    private String score5;
    private String mobilePhone;
    private String organName;
    private String channelId;
    private String channelName;
    private String personName;
    private String avatar;
    private String personPosition;
    private String memberType;
    /**
     * Text rather than boolean; test it by string equality against the values the source sends.
     */
    private String isAnonymous;

    /**
     * Getters return the stored reference as is, null included.
     */
    public String getFeedbackId() {
        return feedbackId;
    }

    /**
     * Setters accept any value, null or empty, without trimming.
     */
    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public void setImageUrl1(String imageUrl1) {
        this.imageUrl1 = imageUrl1;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }

    public String getImageUrl3() {
        return imageUrl3;
    }

    public void setImageUrl3(String imageUrl3) {
        this.imageUrl3 = imageUrl3;
    }

    public String getImageUrl4() {
        return imageUrl4;
    }

    public void setImageUrl4(String imageUrl4) {
        this.imageUrl4 = imageUrl4;
    }

    public String getImageUrl5() {
        return imageUrl5;
    }

    public void setImageUrl5(String imageUrl5) {
        this.imageUrl5 = imageUrl5;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getIssueInfoId() {
        return issueInfoId;
    }

    public void setIssueInfoId(String issueInfoId) {
        this.issueInfoId = issueInfoId;
    }

    public String getIssueType() {
        return issueType;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    public String getIssueName() {
        return issueName;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public String getIssueStatusCode() {
        return issueStatusCode;
    }

    public void setIssueStatusCode(String issueStatusCode) {
        this.issueStatusCode = issueStatusCode;
    }

    public String getIssueStatusName() {
        return issueStatusName;
    }

    public void setIssueStatusName(String issueStatusName) {
        this.issueStatusName = issueStatusName;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public String getReplyInfoId() {
        return replyInfoId;
    }

    public void setReplyInfoId(String replyInfoId) {
        this.replyInfoId = replyInfoId;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(String replyMessage) {
        this.replyMessage = replyMessage;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public String getReviewInfoId() {
        return reviewInfoId;
    }

    public void setReviewInfoId(String reviewInfoId) {
        this.reviewInfoId = reviewInfoId;
    }

    public String getReviewMessage() {
        return reviewMessage;
    }

    public void setReviewMessage(String reviewMessage) {
        this.reviewMessage = reviewMessage;
    }

    public String getReviewTime() {
        return reviewTime;
    }

    public void setReviewTime(String reviewTime) {
        this.reviewTime = reviewTime;
    }

    public String getScore1() {
        return score1;
    }

    public void setScore1(String score1) {
        this.score1 = score1;
    }

    public String getScore2() {
        return score2;
    }

    public void setScore2(String score2) {
        this.score2 = score2;
    }

    public String getScore3() {
        return score3;
    }

    public void setScore3(String score3) {
        this.score3 = score3;
    }

    public String getScore4() {
        return score4;
    }

    public void setScore4(String score4) {
        this.score4 = score4;
    }

    public String getScore5() {
        return score5;
    }

    public void setScore5(String score5) {
        this.score5 = score5;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPersonPosition() {
        return personPosition;
    }

    public void setPersonPosition(String personPosition) {
        this.personPosition = personPosition;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public String getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(String isAnonymous) {
        this.isAnonymous = isAnonymous;
    }
}
