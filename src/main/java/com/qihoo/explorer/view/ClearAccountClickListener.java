/*
 * Empties the account field and hides its clear button.
 */
package com.qihoo.explorer.view;

import android.view.View;

final class ClearAccountClickListener implements View.OnClickListener {

	final QAccountEditText editText;
	ClearAccountClickListener(QAccountEditText editText) {
		this.editText = editText;
	}

	@Override
	public void onClick(View v) {
		// The text must be compared before it is cleared. When remembering is on and the text is
		// the remembered account, clearAccount also drops that account.
		if (editText.rememberAccount) {
			String accountName = editText.editText.getText().toString();
			if (editText.lastAccount.equals(accountName)) {
				editText.clearAccount();
			}
		}
		editText.editText.setText("");
		editText.deleteButton.setVisibility(View.INVISIBLE);
	}

}
