/*
 * Saves the selected option number as a string under clean_big_file_min_size, then has the
 * settings screen redisplay the minimum big-file size.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.OptionSelectListener;

final class CleanBigFileSizeListener implements OptionSelectListener {
    final SettingActivity activity;

    CleanBigFileSizeListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionSelected(int which) {
        activity.preferences.put("clean_big_file_min_size", String.valueOf(which));
        activity.refreshBigFileMinSize();
    }
}
