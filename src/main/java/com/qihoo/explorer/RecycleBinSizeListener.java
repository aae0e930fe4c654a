package com.qihoo.explorer;

import com.qihoo.explorer.view.ValueListener;

final class RecycleBinSizeListener implements ValueListener {
    final SettingActivity activity;

    RecycleBinSizeListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueSelected(int value) {
        // Stores the chosen limit in MB as a string, not a size in bytes, then refreshes the
        // shown limit.
        activity.prefs.putString("recycle_bin_max_size", String.valueOf(value));
        activity.refreshRecycleMaxSize();
    }
}
