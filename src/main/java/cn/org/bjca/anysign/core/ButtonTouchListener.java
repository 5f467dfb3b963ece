/*
 * Handles touches on the input-box mode's ok, cancel and clear buttons, acting only on ACTION_UP
 * and consuming the other actions. Ok refuses an empty input and sends uiHandler message 5 while
 * fewer than mCommitLen characters are entered; otherwise it re-enables the controls, sets
 * isConfirmed and calls confirm. Cancel closes the dialog and then reports onCancel. Clear deletes
 * a signature span, drops that character's saved strokes from mCharStrokes and clears the pad.
 */
package cn.org.bjca.anysign.core;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

final class ButtonTouchListener implements View.OnTouchListener {
    private BJCAAnySignBjcaSingleInputApiNew api;
    private Button okButton;
    private Button cancelButton;
    private ImageButton clearButton;

    ButtonTouchListener(BJCAAnySignBjcaSingleInputApiNew api, Button okBtn, Button cancelBtn, ImageButton clearBtn) {
        this.api = api;
        this.okButton = okBtn;
        this.cancelButton = cancelBtn;
        this.clearButton = clearBtn;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (view.equals(this.okButton)) {
            // Consuming ACTION_DOWN keeps the rest of the gesture coming to this listener, so the
            // ACTION_UP branch can run.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            } else if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            } else if (this.api.mInputView.length() == 0 || this.api.GrantedCamera) {
                Toast.makeText(this.api.mContext, "请输入签名信息", Toast.LENGTH_SHORT).show();
                return false;
            } else if (this.api.mInputView.getEditableText().length() / 4 < this.api.mCommitLen) {
                Message msg = this.api.uiHandler.obtainMessage();
                msg.what = 5;
                this.api.uiHandler.sendMessage(msg);
                return false;
            } else {
                // Reached only when at least mCommitLen characters are present. This path falls
                // through to the final return false.
                this.api.setControlsEnabled(true);
                this.api.isConfirmed = true;
                this.api.confirm();
            }
        } else if (view.equals(this.cancelButton)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            } else if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            } else {
                this.api.closeDialog();
                // mOnConfirmListener is optional, and the cancel is reported after the dialog has
                // closed.
                if (this.api.mOnConfirmListener != null) {
                    this.api.mOnConfirmListener.onCancel();
                }
                return true;
            }
        } else if (view.equals(this.clearButton)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            } else if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            } else {
                boolean cleared = false;
                // This is the slot of the character just before the cursor. A cursor at 8 gives 8
                // / 4 - 1 = 1, the second character, which is the slot InputMessageHandler used
                // when it added its strokes.
                int slot = this.api.mInputView.getCursorPosition() / 4 - 1;
                if (this.api.mInputView.getSelectionStart() == this.api.mInputView.length()) {
                    cleared = this.api.mInputView.deleteSpan();
                } else {
                    cleared = this.api.mInputView.deleteSpan();
                }
                // The pad is cleared, and the character's strokes dropped, only when a span was
                // actually deleted.
                if (cleared) {
                    this.api.mCharStrokes.remove(slot);
                    this.api.mSignView.clearSignature();
                }
            }
        }
        // Reached after a confirm on ok and for views this listener does not handle. The touch is
        // then left unconsumed.
        return false;
    }
}
