package cn.org.bjca.anysign.android.api.core;

import android.content.Context;

import cn.org.bjca.anysign.android.api.Interface.ISealSignAPI;
import cn.org.bjca.anysign.android.api.Interface.OnSealSignResultListener;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.core.BJCAAnySignOCRCapture;

/**
 * @ClassName: SealSignAPI
 */
public class SealSignAPI implements ISealSignAPI {

    /**
     * 成功
     */
    public static final int SUCCESS = 0;

    /**
     * api未初始化
     */
    public static final int ERROR_API_NOT_INITED = 31010101;

    /**
     * 非法的渠道号
     */
    public static final int ERROR_ILLEGAL_CHANNEL = 31010201;

    /**
     * 空的渠道号
     */
    public static final int ERROR_NULL_CHANNEL = 31010202;

    /**
     * 待签数据为空
     */
    public static final int ERROR_NULL_ORIGINAL_CONTENT = 31010301;

    /**
     * 原文已经设置
     */
    public static final int ERROR_ORIGINAL_ALREADY_SET = 31010302;

    /**
     * 签章配置中签章人为空
     */
    public static final int ERROR_SIGNATURE_CONFIG_NULL_SIGNER = 31010401;

    /**
     * 未设置签章配置或签章配置为空
     */
    public static final int ERROR_SIGNATURE_CONFIG_NULL = 31010402;

    /**
     * 重复调用，已经显示了签章界面或批注界面，等待用户操作
     */
    public static final int ERROR_DIALOG_IS_REPEAT_CALL = 31010403;

    /**
     * 内存不足
     */
    public static final int ERROR_OUT_OF_MEMORY = 31010404;

    /**
     * 签章缓存配置索引错误(签章配置索引超过签章个数)
     */
    public static final int ERROR_SIGNATURE_CONFIG_WRONG_INDEX = 31010405;

    /**
     * 信封中签章索引错误
     */
    public static final int ERROR_WRONG_SIGNINDEX = 31010406;

    /**
     * 签章信封已经含有签章内容
     */
    public static final int ERROR_SIGNATURE_HAVE_CONTENT = 31010501;

    /**
     * 添加证据时证据内容为空
     */
    public static final int ERROR_ADD_EVIDENCE_NULL_CONTENT = 31010502;

    /**
     * 生成签章数据时配置错误
     */
    public static final int ERROR_GENREQUEST_WRONG_CONFIG = 31010601;

    /**
     * 未判断到签章数据
     */
    public static final int ERROR_GENREQUEST_NULL_SIGN = 31010602;

    /**
     * Every method below forwards to this instance. The constructor is the only place it is
     * assigned, so the rest of the class depends on it.
     */
    AnySignCore core;

    @Override
    public int setOrigialContent(byte[] origialContent) {
        // The status from the core is returned unchanged. SUCCESS is 0; the other codes are
        // declared above.
        return core.setDocument(origialContent);
    }

    @Override
    public Object genSignRequest() {
        // The request is returned as a plain Object. Its concrete type is whatever the core
        // builds.
        return core.buildMsdsUploadData();
    }

    @Override
    public String getAPIVersion() {
        return core.getVersion();
    }

    @Override
    public void finalizeAPI() {
        // This releases the core but keeps the reference to it. Use resetAPI instead to clear
        // state without releasing.
        core.release();
    }

    public SealSignAPI(Context context) {
        // This runs once per API instance. Creating a second SealSignAPI creates a separate core
        // with its own state.
        core = new AnySignCore(context);
    }

    /**
     * @Title: setContext
     * @Description: 该方法已废弃，不需要再调用
     * @param context
     */
    @Deprecated
    public void setContext(Context context) {
        // The context was already passed to the constructor. This only hands a new one to the same
        // core.
        core.setContext(context);
    }

    @Override
    public void setSealSignResultListener(OnSealSignResultListener listneer) {
        core.setResultListener(listneer);
    }

    @Override
    public void resetAPI() {
        // The core object is kept. Only its state is reset, unlike finalizeAPI.
        core.resetState();
    }

    /**
     * @Title: isReadyToGen
     * @Description: 检查是否可以生成签章请求
     * @see ISealSignAPI#isReadyToGen()
     */
    @Override
    public int isReadyToGen() {
        return core.checkReadyToSign();
    }

    /**
     * @Title: setChannel
     * @Description: 设置渠道号
     * @param channel
     *            渠道号
     * @see ISealSignAPI#setChannel(String)
     */
    @Override
    public int setChannel(String channel) {
        // The channel number is handed to core.setSerial. Its status code comes back unchanged.
        return core.setSerial(channel);
    }

    /**
     * @Title: addSignatureObj
     * @Description: 签章参数及签章位置设置
     * @param signObj
     * @param singtype
     * @see ISealSignAPI#addSignatureObj(SealSignObj, SignatureType)
     */
    @Override
    public int addSignatureObj(SealSignObj signObj, SignatureType singtype) {
        // The signature type travels with the object, so the core can tell plain signing from
        // signing plus comment.
        return core.setSignObject(signObj, singtype);
    }

    /**
     * @Title: addCommentObj
     * @Description: 添加批注对象
     * @param commentObj
     * @see ISealSignAPI#addCommentObj(SealCommentObj)
     */
    @Override
    public int addCommentObj(SealCommentObj commentObj) {
        return core.setComment(commentObj);

    }

    /**
     * @Title: addEvidence
     * @Description: 为签章信封添加证据
     * @param signIndex
     *            签章列表索引
     * @param evidenceSource
     *            证据来源
     * @param content
     *            证据内容
     * @param dataTypes
     *            数据类型
     * @see ISealSignAPI#addEvidence(int, int, byte[],
     *      DataType)
     */
    @Override
    public int addEvidence(int signIndex, int evidenceSource, byte[] content,
                           DataType dataTypes) {
        // Arguments go to the core in the same order: index, source, content, data type.
        return core.addHashEvidence(signIndex, evidenceSource, content,
                dataTypes);
    }

    /**
     * @Title: startOCR
     * @Description: 使用传入的ocr回调实例启动OCR
     * @param mAnySignOcrService
     * @see ISealSignAPI#startOCR(BJCAAnySignOCRCapture)
     */
    @Override
    public int startOCR(BJCAAnySignOCRCapture mAnySignOcrService) {
        // The OCR callback is registered through setOCRCapture. The call's status is returned as
        // is.
        return core.setOCRCapture(mAnySignOcrService);
    }

    /**
     * @Title: showSignatureDialog
     * @Description: 打开签章对话框
     * @param signerIndex
     *            签章索引（签章信封索引）
     * @see ISealSignAPI#showSignatureDialog(int)
     */
    @Override
    public int showSignatureDialog(int signerIndex) {
        return core.startSignSeal(signerIndex);
    }

    /**
     * @Title: showCommentDialog
     * @Description: 开启批注
     * @param signerIndex
     *            签章索引
     * @param commentIndex
     *            批注索引
     * @see ISealSignAPI#showCommentDialog(int, int)
     */
    @Override
    public int showCommentDialog(int signerIndex, int commentIndex) {
        return core.startComment(signerIndex, commentIndex);
    }

    @Override
    public int deleteCacheDataWithSessionId(String sid) {
        // Deleting by session id is routed to core.syncUserData. The sub-session variant below
        // uses deleteUserData.
        return core.syncUserData(sid);
    }

    @Override
    public int deleteCacheDataWithSubSessionId(String ssid) {
        return core.deleteUserData(ssid);
    }

    @Override
    public boolean hasBufferedRecord(String sid) {
        // Checking for a buffered record maps to core.isUserRegistered with the same session id.
        return core.isUserRegistered(sid);
    }

    @Override
    public int readCacheDataWithSessionId(String sid, String ssid) {
        // Reading the cache passes both ids, session first and sub-session second.
        return core.restoreSealData(sid, ssid);
    }

    @Override
    public int saveCacheDataWithSessionId(String sid, String ssid) {
        // Saving the cache passes both ids to core.setUserCredentials in the same order as the
        // read call.
        return core.setUserCredentials(sid, ssid);

    }
}
