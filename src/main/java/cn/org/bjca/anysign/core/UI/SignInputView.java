package cn.org.bjca.anysign.core.UI;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The row of hand-written characters. Each character is the four placeholder letters "face"
 * under a SignatureSpan, so text positions divided by 4 give character indexes. Every change is
 * reported to the change listener.
 */
public class SignInputView extends EditText {
    /** Told when the row's characters or cursor changed. */
    public interface RecognitionCallback {
        void onRecognitionComplete();
    }

    private RecognitionCallback changeListener;

    public SignInputView(Context context) {
        super(context);
    }

    public void setChangeListener(RecognitionCallback listener) {
        changeListener = listener;
    }

    private void changed() {
        if (changeListener != null) {
            changeListener.onRecognitionComplete();
        }
    }

    /** Where the next character goes: the cursor, or the end when there is none. */
    public int getCursorPosition() {
        int start = getSelectionStart();
        return start < 0 ? length() : start;
    }

    public CharSequence getSignText() {
        return getText();
    }

    public void insertSpan(int position, SpannableString span) {
        getEditableText().insert(position, span);
        setSelection(position + span.length());
        changed();
    }

    public void appendSpan(SpannableString span) {
        getEditableText().append(span);
        setSelection(length());
        changed();
    }

    /** Deletes the character before the cursor and renumbers those after it; false when there is none. */
    public boolean deleteSpan() {
        int end = getCursorPosition();
        if (end < 4) {
            return false;
        }
        Editable editable = getEditableText();
        int index = end / 4 - 1;
        editable.delete(end - 4, end);
        for (SignatureSpan span : editable.getSpans(0, editable.length(), SignatureSpan.class)) {
            if (span.index > index) {
                span.index--;
            }
        }
        changed();
        return true;
    }

    /** The row's characters by their index, which need not be their order among the text's spans. */
    public SignatureSpan[] getSpansInOrder() {
        Editable editable = getEditableText();
        SignatureSpan[] spans = editable.getSpans(0, editable.length(), SignatureSpan.class);
        Arrays.sort(spans, Comparator.comparingInt(span -> span.index));
        return spans;
    }

    /** Puts the cursor after prev (or before next when prev is null). */
    public void moveCursorBetweenSpans(SignatureSpan prev, SignatureSpan next) {
        Editable editable = getEditableText();
        setSelection(prev != null ? editable.getSpanEnd(prev) : editable.getSpanStart(next));
        changed();
    }
}
