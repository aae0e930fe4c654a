/*
 * Keeps the password clear button visible exactly while the field holds text, checked on every
 * change. The text is read back from the field rather than taken from the callback arguments.
 */
package com.qihoo.explorer.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class PasswordTextWatcher implements TextWatcher {

	final QPasswordEditText editText;

	PasswordTextWatcher(QPasswordEditText editText) {
		this.editText = editText;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String passwordText = editText.input.getText().toString();
		editText.deleteButton.setVisibility(passwordText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
