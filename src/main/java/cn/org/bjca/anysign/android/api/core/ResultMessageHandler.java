/*
 * Reacts on the handler's thread to recognition outcomes. Message 1 forwards the current signature
 * bitmap to the sign handler for insertion, or sends message 4 once the input is full. Message 3
 * logs or toasts the error, message 2 toasts that no network is available, and both then clear the
 * drawn signature.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

class ResultMessageHandler extends Handler {
    final SignPadView signView;

	ResultMessageHandler(SignPadView signView) {
		this.signView = signView;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1: {
			this.signView.recognizing = false;

			// Each signature fills four characters of text, so cursor 8 is slot 2; once the slot
			// or the text's slot count reaches maxCount, nothing more is accepted.
			int index = (this.signView.inputView.getCursorPosition() / 4);
			int length = this.signView.inputView.getSignText().length();
			if (index >= this.signView.maxCount
					|| length / 4 >= this.signView.maxCount) {
				Message m = this.signView.signHandler.obtainMessage();
				m.what = 4;
				this.signView.signHandler.sendMessage(m);
				return;
			}
			Bitmap bitmap = this.signView.getSignatureBitmap();

			Message m = this.signView.signHandler.obtainMessage();
			m.what = 1;
			m.obj = bitmap;
			this.signView.signHandler.sendMessage(m);

			return;
		}
		case 3: {
			if (!this.signView.distinguishResult.equals("-1")) {
				Log.e("distinguish error code:",
						this.signView.distinguishResult);
			} else {
				if (!this.signView.attribute.distinguishErrorText.equals("")) {
					Toast.makeText(
									this.signView.context.getApplicationContext(),
									this.signView.attribute.distinguishErrorText,
									Toast.LENGTH_LONG).show();
				}
			}
		}
		// Case 3 has no break and falls into this block, whose guard keeps the network toast for
		// message 2 only.
		case 2: {
			if (msg.what == 2) {
				Toast.makeText(this.signView.context.getApplicationContext(), "当前没有可用网络无法识别！", Toast.LENGTH_LONG).show();
			}
			break;
		}
		default:
			return;
		}
		this.signView.signatureView.clearSignature();
	}
}
