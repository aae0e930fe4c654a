package com.qihoo.explorer.notepad;

import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.view.ListSelectListener;

/**
 * Reads the file again in the chosen charset and keeps the choice for the next files opened.
 */
final class CharsetSelectListener implements ListSelectListener {
	final EditActivity activity;

	CharsetSelectListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(String text) {
		activity.charset = text;
		CommonPreferences.getInstance().putString(AppConstants.NOTEPAD_CHARSET_KEY, text);
		activity.loadFile();
	}
}
