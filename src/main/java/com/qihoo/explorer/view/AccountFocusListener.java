/*
 * Shows the account field's clear button only while the field has focus and holds text. The button
 * is hidden whenever focus leaves, whatever the content.
 */
package com.qihoo.explorer.view;

import android.view.View;

final class AccountFocusListener implements View.OnFocusChangeListener {

	final QAccountEditText editText;

	AccountFocusListener(QAccountEditText editText) {
		this.editText = editText;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			String accountName = editText.editText.getText().toString();
			editText.deleteButton.setVisibility(accountName.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		} else {
			editText.deleteButton.setVisibility(View.INVISIBLE);
		}
	}

}
