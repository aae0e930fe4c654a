/*
 * Empties the password field and hides its clear button in one click.
 */
package com.qihoo.explorer.view;

import android.view.View;

final class ClearPasswordClickListener implements View.OnClickListener {

	final QPasswordEditText editText;
	ClearPasswordClickListener(QPasswordEditText editText) {
		this.editText = editText;
	}

	@Override
	public void onClick(View v) {
		editText.input.setText("");
		editText.deleteButton.setVisibility(View.INVISIBLE);
	}

}
