/*
 * Public entry point that passes signature calls to a SignatureManager created for each instance
 * with the given context, and defines the integer result codes. startOCR only configures the
 * shared OCR singleton and always returns SUCCESS.
 */
package cn.org.bjca.anysign.core;

import android.content.Context;

import cn.org.bjca.anysign.Interface.BJCAAnySignISignatureAPI;
import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;

public class BJCAAnySignSignatureAPI implements BJCAAnySignISignatureAPI {
	/**
	 * 一切顺利
	 */
	public static final int SUCCESS                             = 0;
	/**
	 * 未完成初始化
	 */
	public static final int ERROR_API_NOT_INITED                = 31000101;

	/**
	 * <p>
	 * 设置的监听器为空
	 * </p>
	 */
	public static final int ERROR_NULL_CHANNEL                  = 31000202;
	/**
	 * <p>
	 * 不适用的手写加签类型
	 * </p>
	 */
	public static final int ERROR_ILLEGAL_CHANNEL               = 31000201;
	/**
	 * <p>
	 * 电子凭证原文参数为空
	 * </p>
	 */
	public static final int ERROR_NULL_ORIGINAL_CONTENT         = 31000301;
	/**
	 * <p>
	 * 电子凭证原文已经设定
	 * </p>
	 */
	public static final int ERROR_ORIGINAL_ALREADY_SET          = 31000302;
	public static final int ERROR_ILLEGAL_CACHET                = 31000701;
	/**
	 * <p>
	 * 当前索引不是签名索引
	 * </p>
	 */
	public static final int ERROR_ADDPHOTO_WRONG_INDEX          = 31000801;
	public static final int ERROR_ADD_EVIDENCE_NULL_CONTENT     = 31000502;

	/**
	 * 签名配置Signer参数为空
	 */
	public static final int ERROR_SIGNATURE_CONFIG_NULL_SIGNER  = 31000401;
	/**
	 * <p>
	 * 签名配置SignerRule参数为空
	 * </p>
	 */
	public static final int ERROR_SIGNATURE_CONFIG_NULL_SIGNRULE = 31000402;
	/**
	 * <p>
	 * 手写签名已经完成
	 * </p>
	 */
	public static final int ERROR_SIGNATURE_HAVE_CONTENT = 31000501;

	public static final int ERROR_ADD_EVIDENCE_WRONG_TYPE = 31000503;
	public static final int ERROR_ADD_EVIDENCE_HASH_NULL_CONTENT = 31000504;
	public static final int ERROR_WRONG_SIGNINDEX = 31000406;
	public static final int ERROR_SIGNATURE_CONFIG_WRONG_INDEX = 31000405;
	/**
	 * <p>
	 * 当前手写已经调用过showSignatureDialog了
	 * </p>
	 */
	public static final int ERROR_DIALOG_IS_REPEAT_CALL = 31000403;
	public static final int ERROR_OUT_OF_MEMORY = 31000404;
	/**
	 * <p>
	 * 问题原因是用户禁止了相机权限导致，请到设置中手动开启
	 * </p>
	 */
	public static final int ERROR_CAMERA_PERMISSIONDENIED = 31000407;
	public static final int ERROR_SIGNATURE_CONFIG_NULL_KWRULE = 31000408;
	public static final int ERROR_SIGNATURE_CONFIG_NULL_CONFIG = 31000410;
	public static final int ERROR_SIGNATURE_CONFIG_NULL_XYZ = 31000409;
	public static final int ERROR_GENREQUEST_WRONG_CONFIG = 31000601;
	public static final int ERROR_GENREQUEST_NULL_SIGN = 31000602;
	public static final int  ERROR_BUFFERRECORD_NULL_PARAMETER = 31000901;
	
	private SignatureManager delegate;
	
	public BJCAAnySignSignatureAPI(Context context) {
		// Each API instance has its own manager, so a listener set here reaches only this
		// instance's manager.
		delegate = new SignatureManager(context);
	}

	@Override
	public int addSignatureObj(BJCAAnySignSignatureObj signatureObj) {
		return delegate.addSignatureObj(signatureObj);
	}

	@Override
	public int showSignatureDialog() {
		return delegate.showSignatureDialog();
	}
	@Override
	public void setOnSignatureResultListener(
			OnSignatureResultListener resultListener) {
		this.delegate.setOnSignatureResultListener(resultListener);
	}
	@Override
	public int startOCR(BJCAAnySignOCRCapture ocrCapture) {
		// Changes the process-wide OCR singleton, so the last capture set by any API instance is
		// the one used. The capture's text is base64-encoded in place.
		BJCAAnySignOCRObj.getSingleton().setOCRCapture(ocrCapture);
		return SUCCESS;
	}
}
