/*
 * Turns the seal pad's outcome into calls on SignManager's seal listener, reading and clearing the
 * manager's shared signInterface and sealSignObj. Every result carries the static
 * SignManager.currentSignIndex. onConfirm scales the written image at 1.0, passes the listener an
 * immutable copy, encodes the original into the seal object and records it as evidence. Any
 * failure in those steps is logged and reported as ERROR_OUT_OF_MEMORY.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SealSignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.core.util.codec.BytesEncoder;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;

/**
 * Receives the outcome of the pad SignManager.startSealSignature opened: the image becomes the
 * seal object's content and its "hash/script" evidence, and the seal listener gets the result
 * under the seal's signIndex.
 */
class SealSignConfirmListener implements OnConfirmListener {
    final SignManager signManager;

    SealSignConfirmListener(SignManager signManager) {
        this.signManager = signManager;
    }

    @Override
    public void onConfirm() {
        SealSignObj obj = signManager.sealSignObj;
        // Returns without calling the listener when the pad was already cancelled or confirmed, or
        // when no seal object is set.
        if (signManager.signInterface == null || obj == null) {
            return;
        }
        SealSignResult result = new SealSignResult();
        result.signIndex = SignManager.currentSignIndex;
        result.signType = SignatureType.SIGN_TYPE_SIGN;
        try {
            obj.signature = signManager.signInterface.scaleSignature(1.0f);
            // The copy is taken before encodeSignatureImage recycles obj.signature, so the
            // listener's bitmap stays usable.
            result.signature = obj.signature.copy(Bitmap.Config.ARGB_8888, false);
            obj.encodeSignatureImage();
            // The evidence id is 200 plus signIndex, so signIndex 3 gives 203.
            obj.addPointsEvidence(obj, 200 + obj.signIndex, BytesEncoder.encode(obj.decodeContent()), DataType.IMAGE_PNG, "hash/script");
        } catch (Throwable e) {
            AnySignLogger.w_full(String.valueOf(e.getMessage()));
            result.resultCode = SealSignAPI.ERROR_OUT_OF_MEMORY;
        }
        // This runs on failure too, so a repeated onConfirm returns early.
        signManager.signInterface = null;
        if (signManager.sealSignListener != null) {
            signManager.sealSignListener.onSignResult(result);
        }
    }

    @Override
    public void onCancel() {
        signManager.signInterface = null;
        if (signManager.sealSignListener != null) {
            signManager.sealSignListener.onCancel(SignManager.currentSignIndex, SignatureType.SIGN_TYPE_SIGN);
        }
    }

    /**
     * Unlike onCancel, this leaves signInterface set.
     */
    @Override
    public void onDismiss() {
        if (signManager.sealSignListener != null) {
            signManager.sealSignListener.onDismiss(SignManager.currentSignIndex, SignatureType.SIGN_TYPE_SIGN);
        }
    }

    @Override
    public void onCameraConfirm(int signIndex, byte[] jpeg) {
    }
}
