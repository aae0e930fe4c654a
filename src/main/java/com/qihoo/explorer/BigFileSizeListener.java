/*
 * Saves the picked big-file threshold as a string under clean_big_file_min_size in the settings
 * prefs, then refreshes the size the settings screen displays.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.ValueListener;

final class BigFileSizeListener implements ValueListener {
	final SettingActivity activity;

	BigFileSizeListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override public final void onValueSelected(int value) {
		activity.prefs.putString("clean_big_file_min_size", String.valueOf(value));
		activity.refreshBigFileSize();
	}
}
