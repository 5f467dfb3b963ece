/*
 * Runs when a stroke on the signature pad finishes. When the pad has content and slots remain, it
 * sends the character either to recognition (uiHandler message 6) or straight to insertion
 * (message 1). Once mCommitLen slots are filled, it sends message 4 instead.
 */
package cn.org.bjca.anysign.core;

import android.graphics.Bitmap;
import android.os.Message;

import cn.org.bjca.anysign.core.UI.SignatureView;

final class SignCompleteCallback implements SignatureView.OnFinishListener {
    private BJCAAnySignBjcaSingleInputApiNew api;

    SignCompleteCallback(BJCAAnySignBjcaSingleInputApiNew api) {
        this.api = api;
    }

    /**
     * 签名完成回调，根据签名状态处理识别及结果
     */
    @Override
    public final void onFinish() {
        // With no content, there is nothing to insert.
        if (!this.api.mSignView.hasContent) {
            return;
        }

        // Cleared before routing, so the same drawing is routed only once per content.
        this.api.mSignView.hasContent = false;

        // Same full-input check as distinguish message 1: nothing more is accepted once
        // mCommitLen slots are filled.
        if (this.api.mInputView.getCursorPosition() / 4 >= this.api.mCommitLen
                || this.api.mInputView.getSignText().length() / 4 >= this.api.mCommitLen) {
            Message msg = this.api.uiHandler.obtainMessage();
            msg.what = 4;
            this.api.uiHandler.sendMessage(msg);
            return;
        }

        // Recognition happens per character only when isdistinguish and the OCR singleton's
        // PHONE_DIS are both set. Otherwise the drawing is inserted as is.
        if (this.api.mSignObj.isdistinguish && BJCAAnySignOCRObj.getSingleton().PHONE_DIS) {
            Message msg = this.api.uiHandler.obtainMessage();
            msg.what = 6;
            this.api.uiHandler.sendMessage(msg);
        } else {
            // The cropped bitmap becomes the obj that InputMessageHandler case 1 wraps in a span.
            Bitmap bitmap = this.api.getCroppedSignature();
            Message msg = this.api.uiHandler.obtainMessage();
            msg.what = 1;
            msg.obj = bitmap;
            this.api.uiHandler.sendMessage(msg);
        }
    }
}
