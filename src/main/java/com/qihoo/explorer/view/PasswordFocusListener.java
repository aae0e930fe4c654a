/*
 * Shows the password clear button only while the field is focused and non-empty. The button is
 * hidden whenever focus leaves, whatever the content.
 */
package com.qihoo.explorer.view;

import android.view.View;

final class PasswordFocusListener implements View.OnFocusChangeListener {

	final QPasswordEditText editText;

	PasswordFocusListener(QPasswordEditText editText) {
		this.editText = editText;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			String accountName = editText.input.getText().toString();
			editText.deleteButton.setVisibility(accountName.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		} else {
			editText.deleteButton.setVisibility(View.INVISIBLE);
		}
	}

}
