package cn.org.bjca.anysign.core;

import android.graphics.Bitmap;
import android.os.Message;

import cn.org.bjca.anysign.core.UI.HandwritingView;

final class SignCompleteCallback implements HandwritingView.OnFinishListener {
    private BJCAAnySignBjcaSingleInputApiNew api;

    SignCompleteCallback(BJCAAnySignBjcaSingleInputApiNew api) {
        this.api = api;
    }

    /**
     * 签名完成回调，根据签名状态处理识别及结果
     */
    @Override
    public final void onFinish() {
        // hasContent skips an empty pad and is cleared so that one set of strokes is handled only
        // once.
        if (!this.api.signView.hasContent) {
            return;
        }

        this.api.signView.hasContent = false;

        // Same full-input check as distinguish message 1: nothing more is accepted once
        // commitmentLength slots are filled.
        if (this.api.inputView.getInsertPosition() / 4 >= this.api.commitmentLength
                || this.api.inputView.getContentText().length() / 4 >= this.api.commitmentLength) {
            Message msg = this.api.uiHandler.obtainMessage();
            msg.what = 4;
            this.api.uiHandler.sendMessage(msg);
            return;
        }

        // Online recognition runs only when both the dialog option and PHONE_DIS are set;
        // otherwise the cropped image goes in directly.
        if (this.api.signatureObj.isdistinguish && BJCAAnySignOCRObj.getSingleton().PHONE_DIS) {
            Message msg = this.api.uiHandler.obtainMessage();
            msg.what = 6;
            this.api.uiHandler.sendMessage(msg);
        } else {
            Bitmap bitmap = this.api.getCroppedSignature();
            Message msg = this.api.uiHandler.obtainMessage();
            msg.what = 1;
            msg.obj = bitmap;
            this.api.uiHandler.sendMessage(msg);
        }
    }
}
