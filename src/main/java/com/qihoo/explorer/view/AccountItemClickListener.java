/*
 * Picking any suggestion from the account drop-down submits through the owner's listener. Position
 * and id are ignored, and nothing happens without a listener.
 */
package com.qihoo.explorer.view;

import android.view.View;
import android.widget.AdapterView;

final class AccountItemClickListener implements AdapterView.OnItemClickListener {

	final QAccountEditText editText;

	AccountItemClickListener(QAccountEditText editText) {
		this.editText = editText;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (editText.listener != null) {
			editText.listener.onSubmit();
		}
	}

}
