package com.qihoo.explorer;

import com.qihoo.explorer.view.OptionSelectListener;

final class RecycleBinSizeListener implements OptionSelectListener {
    final SettingActivity activity;

    RecycleBinSizeListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionSelected(int which) {
        // Stores the chosen option index as a string, not a size in bytes, then refreshes the
        // shown limit.
        activity.preferences.put("recycle_bin_max_size", String.valueOf(which));
        activity.refreshRecycleBinMaxSize();
    }
}
