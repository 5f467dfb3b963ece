/*
 * Handles results for one handwritten character on the main thread. Message 1 comes from
 * RecognitionThread when recognition returns "0", or from InputMessageHandler when the character
 * is skipped; it crops the signature and forwards it to uiHandler for insertion. Message 2 reports
 * no network and message 3 reports a failed or too-short trace. Both of these clear the pad.
 */
package cn.org.bjca.anysign.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

final class DistinguishMessageHandler extends Handler {
    private BJCAAnySignBjcaSingleInputApiNew api;

    DistinguishMessageHandler(BJCAAnySignBjcaSingleInputApiNew api) {
        super();
        this.api = api;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch(message.what) {
            case 1:
                // Reset before either outcome below, so the pad reads as empty from here on.
                this.api.mSignView.hasContent = false;
                // Once the filled slots reach mCommitLen, nothing is inserted and message 4
                // reports completion. For example, length 5 with 20 content chars gives 20/4 = 5.
                if (this.api.mInputView.getCursorPosition() / 4 >= this.api.mCommitLen || this.api.mInputView.getSignText().length() / 4 >= this.api.mCommitLen) {
                    message = this.api.uiHandler.obtainMessage();
                    message.what = 4;
                    this.api.uiHandler.sendMessage(message);
                    return;
                }

                // The cropped bitmap travels as obj of uiHandler message 1. InputMessageHandler
                // wraps it in a span, saves the strokes and clears the pad.
                Bitmap bitmap = this.api.getCroppedSignature();
                message = this.api.uiHandler.obtainMessage();
                message.what = 1;
                message.obj = bitmap;
                this.api.uiHandler.sendMessage(message);
                return;
            case 2:
                Toast.makeText(this.api.mContext.getApplicationContext(), "当前没有可用网络无法识别！", Toast.LENGTH_LONG).show();
                this.api.mSignView.clearSignature();
                return;
            case 3:
                // The code "-1" selects the configured distinguishErrorText, shown only if it is
                // not empty. Any other code is only logged.
                if (!this.api.mMessage.equals("-1")) {
                    Log.e("distinguish error code:", this.api.mMessage);
                } else if (!this.api.mSignObj.distinguishErrorText.equals("")) {
                    Toast.makeText(this.api.mContext.getApplicationContext(), this.api.mSignObj.distinguishErrorText, Toast.LENGTH_LONG).show();
                }

                // Clearing happens in both sub-cases, so a rejected character must be drawn again.
                this.api.mSignView.clearSignature();
        }
    }
}
