/*
 * Editor-action listener for the account field that consumes nothing. It returns false for every
 * action, so the text view applies its default handling.
 */
package com.qihoo.explorer.view;

import android.view.KeyEvent;
import android.widget.TextView;

final class AccountEditorActionListener implements TextView.OnEditorActionListener {

	final QAccountEditText editText;
	AccountEditorActionListener(QAccountEditText editText) {
		this.editText = editText;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

}
