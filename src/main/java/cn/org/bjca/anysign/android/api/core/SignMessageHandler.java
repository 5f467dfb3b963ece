/*
 * Drives the sign pad's text input on the handler's thread, keyed by message code. Code 6 turns
 * the drawn trace into a recognition request, and code 1 inserts a signature bitmap as a
 * four-character span. Code 2 moves the cursor between spans in index order, and codes 3 to 5 show
 * prompts. Each span carries a slot index that must stay in order, so a mid-text insertion
 * renumbers the later spans.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.Toast;

import cn.org.bjca.anysign.core.UI.SignatureSpan;
import cn.org.bjca.anysign.core.BJCAAnySignGenUtil;
import cn.org.bjca.anysign.core.BJCAAnySignOCRObj;

class SignMessageHandler extends Handler {
    final SignPadView signView;

	SignMessageHandler(SignPadView signView) {
		this.signView = signView;
	}

	public void handleMessage(Message msg) {
		if (msg == null)
			return;
		switch (msg.what) {
		case 1: {
			SignatureSpan face = new SignatureSpan(signView.context,
					(Bitmap) msg.obj);
			SpannableString string = new SpannableString("face");

			int startIndex = this.signView.inputView.getCursorPosition();
			int position = this.signView.inputView.getSelectionStart();
			Editable editable = this.signView.inputView.getEditableText();

			// Slots are four characters wide, so index maxCount - 1 means this insertion fills the
			// last slot.
			int index = (startIndex / 4);
			if (index == this.signView.maxCount - 1) {
				this.signView.hintText.setText("输入完成！");
			}
			// A selection inside the text means an insertion mid-text. Spans at or after the new
			// slot shift up by one, so inserting at slot 1 turns indexes 0,1,2 into 0,2,3.
			if (position >= 0 && position < this.signView.inputView.length()) {
				face.index = index;
				SignatureSpan[] span = editable.getSpans(0, editable.length(),
						SignatureSpan.class);
				for (int i = 0; i < span.length; i++) {
					if (span[i].index >= face.index)
						span[i].index += 1;
				}

				// The span covers all four placeholder characters of "face", matching the
				// four-character slot width.
				string.setSpan(face, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.signView.inputView.insertSpan(startIndex, string);
				this.signView.refresh();
			} else {
				face.index = index;
				string.setSpan(face, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				this.signView.inputView.appendSpan(string);
			}
			// Both paths reset the pad's bounds and strokes for the next character.
			this.signView.signatureView.resetBounds();
			this.signView.signatureView.clearSignature();
			break;
		}
		case 2: {
			// msg.obj holds a character offset; dividing it by four gives the span boundary the
			// cursor should move to.
			int len = ((Integer) msg.obj).intValue();
			
			Editable editable = this.signView.inputView.getEditableText();
			SignatureSpan[] span = editable.getSpans(0, editable.length(),
					SignatureSpan.class);

			// sort index
			for (int i = 0; i < span.length; i++)
				for (int j = i; j < span.length; j++)
					if (span[j].index < span[i].index) {
						SignatureSpan temp = span[i];
						span[i] = span[j];
						span[j] = temp;
					}
			int index = (len / 4);

			// With no spans or a negative offset, the cursor is left where it is.
			if (span.length == 0 || len < 0 || index < 0) {
				break;
			}
			// Boundary 0 lies before the first span and boundary span.length after the last; any
			// other boundary k lies between spans k-1 and k.
			if (index == 0) {
				this.signView.inputView.moveCursorBetweenSpans(null, span[0]);
			} else if (index == span.length) {
				this.signView.inputView.moveCursorBetweenSpans(span[(index - 1)], null);
			} else {
				this.signView.inputView.moveCursorBetweenSpans(span[(index - 1)], span[index]);
			}
			break;
		}
		case 3:
			this.signView.signatureView.clearSignature();
			Toast.makeText(
				this.signView.context,
				"请在输入框内输入",
				Toast.LENGTH_LONG).show();
			break;
		case 4:
			Toast.makeText(this.signView.context, "您已输入完毕", Toast.LENGTH_LONG).show();
			this.signView.signatureView.clearSignature();
			this.signView.hintText.setText("");
			break;
		case 5:
			Toast.makeText(this.signView.context, "请您将确认信息输入完毕", Toast.LENGTH_LONG).show();
			break;
		case 6:
			int position = this.signView.inputView.getCursorPosition() / 4;
			StringBuilder strokeBuffer = this.signView.signatureView.getTrace();
			// The fixed sequence -1,0,-1,-1 is appended to the trace before it is used.
			strokeBuffer.append("-1,").append("0,");
			strokeBuffer.append("-1").append(",").append("-1");
			if (strokeBuffer.length() < 10)
				this.signView.resultHandler.sendEmptyMessage(3);
			else{
				// Without network, message 2 asks the result handler for the no-network toast.
				// Otherwise the expected character for the cursor's slot is taken from characters.
				// If it formats to empty, recognition is skipped and the signature is accepted
				// directly through message 1.
				if( BJCAAnySignOCRObj.getSingleton().isNetworkAvailable(this.signView.context) ){
					String txt = this.signView.characters.subSequence(position,position + 1).toString();
					if(BJCAAnySignGenUtil.format(txt).equals("") ){
						this.signView.resultHandler.sendEmptyMessage(1);
					}else{
						new RecognitionThread(this,strokeBuffer,txt).start();
					}
				}else{
					this.signView.resultHandler.sendEmptyMessage(2);
				}
			}
		}
		super.handleMessage(msg);
	}
}
