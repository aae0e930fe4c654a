/*
 * Rebuilds the account suggestion drop-down and the clear button's visibility whenever the account
 * field's text really changes.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;

import com.qihoo.explorer.R;

final class AccountTextWatcher implements TextWatcher {

	final QAccountEditText editText;

	AccountTextWatcher(QAccountEditText editText, Context context) {
		this.editText = editText;
		this.context = context;
	}

	private final Context context;
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String accountName = editText.editText.getText().toString();
		// currentText guards against repeated callbacks that carry the same text, which would
		// otherwise rebuild the adapter needlessly.
		if (!accountName.equals(editText.currentText)) {
			editText.currentText = accountName;
			editText.updateSuggestions(accountName);
			// The new adapter wraps the suggestions that updateSuggestions has just refilled, so
			// that call must come first.
			editText.adapter = new ArrayAdapter<String>(context, R.layout.qaet_item, editText.suggestions);
			editText.editText.setAdapter(editText.adapter);
			// The drop-down width is taken once, on the first real change, as the field's width
			// plus 4 pixels, and is then kept.
			if (!editText.dropDownWidthSet) {
				editText.editText.setDropDownWidth(editText.editText.getWidth() + 4);
				editText.dropDownWidthSet = true;
			}

			editText.deleteButton.setVisibility(accountName.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
