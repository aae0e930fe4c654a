/*
 * Turns Enter on the account field into a submit.
 */
package com.qihoo.explorer.view;

import android.view.KeyEvent;
import android.view.View;

final class AccountKeyListener implements View.OnKeyListener {

	final QAccountEditText editText;
	AccountKeyListener(QAccountEditText editText) {
		this.editText = editText;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (editText.listener != null) {
				// When a listener exists, both key down and key up are consumed, but submit fires
				// only on up, so one press submits once. Without a listener, Enter passes through.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					editText.listener.onSubmit();
				}
				handled = true;
			}
		}
		return handled;
	}

}
