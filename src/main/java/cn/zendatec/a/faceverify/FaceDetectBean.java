/*
 * Mutable holder for one face-verification request: verification type, reference image,
 * identity-document details, optional business parameters and two scanner images. Callers fill it
 * through setters and read it back through the matching getters; no method validates, trims or
 * converts any value. The constructor gives the switch flag, channel, business type and code, and
 * both scanner images an empty-string start, while verify type, reference image, card fields,
 * member id, DB flag and DB image stay null until set.
 */
package cn.zendatec.a.faceverify;

public class FaceDetectBean {

    //  verify类型  01：芯片      02：芯片集中     03:OCR带参考图  04:OCR不带参考图    05:从DB调图
    private String verifyType;

    //参考图 base64
    private String refImagePath;
    //证件类型    01:身份证     02:港澳通行证  03:台湾通行证  04:中国护照      08:居留许可    09:外交人员身份证    16:多次有效签发的港澳通行证   17:多次有效签发的台湾通行证
    private String cardType;
    /**
     * Null until set and stored unchecked, so any format rule tied to the chosen card type is left
     * to the caller; being a string, codes like 01 keep their leading zero.
     */
    private String cardNumber;
    private String cardName;


    // **********************  业务参数（非必填） **********************
    private String memberId;
    //   ocr      ic
    private String dbFlag;
    //   从DB调图：      ocr    ic
    private String dbImagePath;

    //是否切换 HGK ？是：hgk，不切换：""
    private String switchAxaip;
    //       热成像摄像头
    private String channelId;

    //   11：企业开户     12：企业授信    13：个人开户     14：个人签约     15：个人免密签约     16：私有云
    private String bussinessType;
    //   客户唯一编号（随机）
    private String bussinessCode;
    // ****************************************************


    //  扫描仪采集的第一张图
    private String cardImagePath1;
    //  扫描仪采集的第二张图
    private String cardImagePath2;

    /**
     * Empty strings give the optional fields a non-null start and match the no-switch value
     * described for switchAxaip; fields not assigned here keep the Java default of null.
     */
    public FaceDetectBean() {
        switchAxaip = "";
        channelId = "";

        bussinessType = "";
        bussinessCode = "";

        cardImagePath1 = "";
        cardImagePath2 = "";
    }


    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public String getRefImagePath() {
        return refImagePath;
    }

    public void setRefImagePath(String refImagePath) {
        this.refImagePath = refImagePath;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getDbFlag() {
        return dbFlag;
    }

    public void setDbFlag(String dbFlag) {
        this.dbFlag = dbFlag;
    }

    public String getDbImagePath() {
        return dbImagePath;
    }

    public void setDbImagePath(String dbImagePath) {
        this.dbImagePath = dbImagePath;
    }

    public String getSwitchAxaip() {
        return switchAxaip;
    }

    /**
     * Any value is accepted, including null, which replaces the empty-string default so the getter
     * then returns null.
     */
    public void setSwitchAxaip(String switchAxaip) {
        this.switchAxaip = switchAxaip;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getBussinessType() {
        return bussinessType;
    }

    public void setBussinessType(String bussinessType) {
        this.bussinessType = bussinessType;
    }

    public String getBussinessCode() {
        return bussinessCode;
    }

    public void setBussinessCode(String bussinessCode) {
        this.bussinessCode = bussinessCode;
    }

    public String getCardImagePath1() {
        return cardImagePath1;
    }

    public void setCardImagePath1(String cardImagePath1) {
        this.cardImagePath1 = cardImagePath1;
    }

    /**
     * Returns the empty string unless setCardImagePath2 was called, because the constructor starts
     * both scanner image fields that way.
     */
    public String getCardImagePath2() {
        return cardImagePath2;
    }

    public void setCardImagePath2(String cardImagePath2) {
        this.cardImagePath2 = cardImagePath2;
    }
}
