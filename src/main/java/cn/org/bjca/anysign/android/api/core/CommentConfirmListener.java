/*
 * Handles the buttons of the comment dialog opened by AnySignCore.startComment, using the owner's
 * currentSignObj, currentCommentObj, signDialog and resultListener. On confirm, the captured image
 * is stored as evidence on the owning sign object and a result goes to the listener. Confirm and
 * cancel both clear the dialog and the in-progress flag so a new dialog can open.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SealSignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.core.util.codec.BytesEncoder;

class CommentConfirmListener implements OnConfirmListener {

	private final int commentIndex;
	private final int signIndex;
	private final AnySignCore owner;

	CommentConfirmListener(AnySignCore owner, int commentIndex, int signIndex) {
		this.owner = owner;
		this.commentIndex = commentIndex;
		this.signIndex = signIndex;
	}

	@Override
	public void onConfirm() {
		// Nothing happens unless a dialog and a current comment are both set, so a confirm after
		// resetState is ignored.
		SealCommentObj sealCommentObj = owner.currentCommentObj;
		if (owner.signDialog != null && sealCommentObj != null) {
			Bitmap signature = null;
			int resultCode = 0;
			try {
				sealCommentObj.signature = owner.signDialog.getSignature();
			} catch (Throwable throwable) {
				throwable.printStackTrace();
				// Without an image nothing is stored, and the listener gets the failure code.
				resultCode = SealSignAPI.ERROR_OUT_OF_MEMORY;
			}
			if (resultCode == 0) {
				// The listener gets a copy of the bitmap. The comment's image is PNG-encoded,
				// decoded back to bytes and added under commentIndex + 300, so comment 2 gets
				// evidence id 302.
				signature = sealCommentObj.signature.copy(Bitmap.Config.ARGB_8888, false);

				sealCommentObj.encodeSignatureImage();
				byte[] imageByteArray = sealCommentObj.decodeContent();
				String imageEncodedStr = BytesEncoder.encode(imageByteArray);
				SealSignObj sealSignObj = owner.currentSignObj;
				sealSignObj.addPointsEvidence(sealSignObj, this.commentIndex + 300, imageEncodedStr, DataType.IMAGE_PNG, "hash/remark");
			}
			if (owner.resultListener != null) {
				owner.signResult = new SealSignResult();
				owner.signResult.signIndex = this.signIndex;
				owner.signResult.commentIndex = this.commentIndex;
				owner.signResult.signType = SignatureType.SIGN_TYPE_COMMENT;
				owner.signResult.signature = signature;
				owner.signResult.resultCode = resultCode;
				owner.resultListener.onSignResult(owner.signResult);
			}
			owner.signDialog = null;
			owner.signInProgress = false;
		}
	}

	@Override
	public void onCameraConfirm(int resultCode, byte[] resultData) {
	}

	@Override
	public void onCancel() {
		owner.signDialog = null;
		owner.signInProgress = false;
		if (owner.resultListener != null) {
			// Cancel and dismiss report commentIndex, not signIndex.
			owner.resultListener.onCancel(this.commentIndex, SignatureType.SIGN_TYPE_COMMENT);
		}
	}

	@Override
	public void onDismiss() {
		if (owner.resultListener != null) {
			owner.resultListener.onDismiss(this.commentIndex, SignatureType.SIGN_TYPE_COMMENT);
		}
	}
}
