package com.qihoo.explorer.notepad;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the text as edited: unsaved asks before leaving, changed tells the caller to reload.
 */
final class EditTextWatcher implements TextWatcher {
	final EditActivity activity;

	EditTextWatcher(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.unsaved = true;
		activity.changed = true;
	}
}
