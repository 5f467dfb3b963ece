/*
 * Handles the buttons of the signature dialog opened by AnySignCore.startSignSeal for
 * SIGN_TYPE_SIGN_COMMENT, sharing state with the owner through its package-level fields. Confirm
 * stores the captured signature as evidence and reports it, then clears the dialog and the
 * in-progress flag, as cancel also does.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SealSignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.core.util.codec.BytesEncoder;

class SignConfirmListener implements OnConfirmListener {

	private final int signIndex;
	private final AnySignCore owner;

	SignConfirmListener(AnySignCore owner, int signIndex) {
		this.owner = owner;
		this.signIndex = signIndex;
	}

	@Override
	public void onConfirm() {
		SealSignObj sealSignObj = owner.currentSignObj;
		if (owner.signDialog != null && sealSignObj != null) {
			Bitmap signature = null;
			int resultCode = 0;
			try {
				sealSignObj.signature = owner.signDialog.getSignature();
			} catch (Throwable throwable) {
				throwable.printStackTrace();
				// Without an image nothing is stored, and the listener gets the failure code.
				resultCode = SealSignAPI.ERROR_OUT_OF_MEMORY;
			}
			if (resultCode == 0) {
				// The copy sent to the listener stays valid after the object's own bitmap
				// reference is nulled below. For signIndex 1, the image is stored as evidence id
				// 201.
				signature = sealSignObj.signature.copy(Bitmap.Config.ARGB_8888, false);
				sealSignObj.encodeSignatureImage();
				String signatureEncodedStr = BytesEncoder.encode(sealSignObj.decodeContent());
				sealSignObj.addPointsEvidence(sealSignObj, 200 + this.signIndex, signatureEncodedStr, DataType.IMAGE_PNG, "hash/script");
			}
			if (owner.resultListener != null) {
				owner.signResult = new SealSignResult();
				owner.signResult.signIndex = this.signIndex;
				owner.signResult.signType = SignatureType.SIGN_TYPE_SIGN_COMMENT;
				owner.signResult.resultCode = resultCode;
				owner.signResult.signature = signature;
				owner.resultListener.onSignResult(owner.signResult);
			}
			// After a confirm, only the encoded content stays on the sign object.
			sealSignObj.signature = null;
			owner.signDialog = null;
			owner.signInProgress = false;
		}
	}

	@Override
	public void onCameraConfirm(int resultCode, byte[] resultData) {}

	@Override
	public void onCancel() {
		owner.signDialog = null;
		owner.signInProgress = false;
		if (owner.resultListener != null) {
			owner.resultListener.onCancel(this.signIndex, SignatureType.SIGN_TYPE_SIGN_COMMENT);
		}
	}

	@Override
	public void onDismiss() {
		if (owner.resultListener != null) {
			owner.resultListener.onDismiss(this.signIndex, SignatureType.SIGN_TYPE_SIGN_COMMENT);
		}
	}
}
