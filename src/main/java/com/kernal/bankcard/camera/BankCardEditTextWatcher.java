/*
 * Reformats the watched EditText after each edit so the text reads in spaced groups of four; the
 * other two callbacks do nothing.
 */
package com.kernal.bankcard.camera;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 银行卡号输入框：每4位数字后加一个空格
 */
public class BankCardEditTextWatcher implements TextWatcher {
	private final EditText editText;

	public BankCardEditTextWatcher(EditText editText, Context context) {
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
		// Spaces are removed first, then a space follows every four characters only when more
		// follow, so "123456789" becomes "1234 5678 9".
		String grouped = s.toString().replace(" ", "").replaceAll("(.{4})(?=.)", "$1 ");
		// setText calls this watcher again, and this check ends that second pass once the text is
		// already grouped.
		if (!grouped.equals(s.toString())) {
			editText.setText(grouped);
			editText.setSelection(editText.getText().length());
		}
	}
}
