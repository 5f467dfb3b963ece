/*
 * Enforces the limit after each edit rather than blocking input, so pasted text is accepted first
 * and then trimmed.
 */
package cn.zendatec.a.feedback;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入字数监听：把 "已输入/上限" 写到计数控件上（没有计数控件时只限长），超出上限的部分截掉。
 */
public class MaxLengthWatcher implements TextWatcher {
    private TextView txtCount;
    private int maxLen;
    private EditText editText;

    public MaxLengthWatcher(Activity activity, TextView txtCount, int maxLen, EditText editText) {
        this.txtCount = txtCount;
        this.maxLen = maxLen;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With maxLen 200 and a paste reaching 205, characters 200 to 204 are cut and the cursor
        // moves to 200; the delete fires afterTextChanged again, which now sees 200 and only sets
        // the count, e.g. "200/200".
        if (s.length() > maxLen) {
            s.delete(maxLen, s.length());
            editText.setSelection(maxLen);
        }
        if (txtCount != null) {
            txtCount.setText(String.format("%d/%d", s.length(), maxLen));
        }
    }
}
