/*
 * Main-thread handler, used as uiHandler, that edits the input view. Message 1 inserts a
 * handwritten character. Message 2 moves the cursor to a character boundary. Messages 3 to 5 show
 * prompts. Message 6 starts recognition of the current character. Each SignatureSpan's index holds
 * its slot, position / 4; case 1 shifts these indexes to keep them in step after an insert, and
 * case 2 sorts on them. Senders seen here are SignCompleteCallback, DistinguishMessageHandler and
 * ButtonTouchListener.
 */
package cn.org.bjca.anysign.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.Toast;

import cn.org.bjca.anysign.core.UI.SignatureSpan;

final class InputMessageHandler extends Handler {
    /**
     * Package-visible so RecognitionThread can reach the api through this handler.
     */
    final BJCAAnySignBjcaSingleInputApiNew api;

    InputMessageHandler(BJCAAnySignBjcaSingleInputApiNew api) {
        super();
        this.api = api;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message == null) {
            return;
        }

        int position;
        int index;
        Editable editable;
        switch(message.what) {
            case 1:
                // The recorded stroke data is saved before clearSignature below wipes the pad, so
                // mCharStrokes gains one entry per inserted character, at the character's slot.
                this.api.mCharStrokes.add(this.api.mInputView.getCursorPosition() / 4, this.api.mSignView.getRecordedData());
                Bitmap bitmap = (Bitmap)message.obj;
                SignatureSpan span = new SignatureSpan(this.api.mContext, bitmap);
                // each handwritten character occupies four placeholder chars in the input text
                SpannableString spannable = new SpannableString("face");
                position = this.api.mInputView.getCursorPosition();
                int selectionStart = this.api.mInputView.getSelectionStart();
                editable = this.api.mInputView.getEditableText();
                // A selection inside the text means the character is inserted mid-text and later
                // spans are renumbered. At or past the end, it is appended.
                if (selectionStart >= 0 && selectionStart < this.api.mInputView.length()) {
                    // The span covers all four placeholder chars.
                    spannable.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The new span's slot comes from the cursor. A cursor at 4 gives slot 1.
                    span.index = position / 4;
                    SignatureSpan[] spans = editable.getSpans(0, editable.length(), SignatureSpan.class);

                    // Spans at or after the new slot move up one. With slots 0, 1 and 2 and an
                    // insert at slot 1, the old 1 and 2 become 2 and 3.
                    for(index = 0; index < spans.length; ++index) {
                        if (spans[index].index >= span.index) {
                            spans[index].index += 1;
                        }
                    }

                    this.api.mInputView.insertSpan(position, spannable);
                    this.api.updateHint();
                } else {
                    // An appended span takes the cursor's slot. A cursor at 12 gives slot 3.
                    span.index = position / 4;
                    spannable.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    this.api.mInputView.appendSpan(spannable);
                }

                this.api.mSignView.clearSignature();
                break;
            case 2:
                // obj must be an Integer text position for this cast to succeed.
                position = ((Integer)message.obj).intValue();
                editable = this.api.mInputView.getEditableText();
                SignatureSpan[] sortedSpans = editable.getSpans(0, editable.length(), SignatureSpan.class);

                int inner;
                SignatureSpan swap;
                // Sorts the spans by index in ascending order: each later span with a smaller
                // index is swapped forward. For example, indexes 2, 0, 1 become 0, 1, 2.
                for(index = 0; index < sortedSpans.length; ++index) {
                    for(inner = index; inner < sortedSpans.length; ++inner) {
                        if (sortedSpans[inner].index < sortedSpans[index].index) {
                            swap = sortedSpans[index];
                            sortedSpans[index] = sortedSpans[inner];
                            sortedSpans[inner] = swap;
                        }
                    }
                }

                // The position is turned into a slot. Position 8 gives slot 2, so the cursor goes
                // between sorted spans 1 and 2. Slot 0 means before the first span, and a slot
                // equal to the span count means after the last.
                index = position / 4;
                // With no spans, the cursor is left where it is.
                if (sortedSpans.length != 0) {
                    if (index == 0) {
                        this.api.mInputView.moveCursorBetweenSpans(null, sortedSpans[0]);
                    } else if (index == sortedSpans.length) {
                        this.api.mInputView.moveCursorBetweenSpans(sortedSpans[index - 1], null);
                    } else {
                        this.api.mInputView.moveCursorBetweenSpans(sortedSpans[index - 1], sortedSpans[index]);
                    }
                }
                break;
            case 3:
                this.api.mSignView.clearSignature();
                Toast.makeText(this.api.mContext, "请在输入框内输入", Toast.LENGTH_LONG).show();
                break;
            case 4:
                Toast.makeText(this.api.mContext, "您已输入完毕", Toast.LENGTH_LONG).show();
                this.api.mSignView.clearSignature();
                // The hint is emptied because no more characters are expected.
                this.api.mHint.setText("");
                break;
            case 5:
                Toast.makeText(this.api.mContext, "请您将确认信息输入完毕", Toast.LENGTH_LONG).show();
                break;
            case 6:
                // The cursor slot picks which character of mCommitmentText the trace is checked
                // against.
                index = this.api.mInputView.getCursorPosition() / 4;
                // The trace gets the same end marker that NetworkRecognitionThread appends before
                // recognition.
                StringBuilder trace = this.api.mSignView.getTrace();
                trace.append("-1,0,");
                trace.append(-1 + "," + -1);
                if (trace.length() < 10) {
                    // Message 3 makes DistinguishMessageHandler clear the pad, and show
                    // distinguishErrorText when mMessage is "-1".
                    this.api.distinguishMessageHandler.sendEmptyMessage(3);
                } else if (BJCAAnySignOCRObj.getSingleton().isNetworkAvailable(this.api.mContext)) {
                    String character = this.api.mCommitmentText.subSequence(index, index + 1).toString();
                    // A character that BJCAAnySignGenUtil.format reduces to an empty string skips
                    // recognition and goes straight to insertion through message 1.
                    if (BJCAAnySignGenUtil.format(character).equals("")) {
                        this.api.distinguishMessageHandler.sendEmptyMessage(1);
                    } else {
                        // Recognition runs off the main thread. Its result comes back through
                        // distinguishMessageHandler.
                        new RecognitionThread(this, trace, character).start();
                    }
                } else {
                    this.api.distinguishMessageHandler.sendEmptyMessage(2);
                }
        }

        // The base handleMessage runs after every case, and only for non-null messages.
        super.handleMessage(message);
    }
}
