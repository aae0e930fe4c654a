package com.qihoo.explorer;

import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.FileUtils2;

final class AutoScanTask implements Runnable {
    final BackgroundStartTask owner;

    AutoScanTask(BackgroundStartTask backgroundStartTask) {
        this.owner = backgroundStartTask;
    }

    @Override
    public final void run() {
        // Categories are loaded before the activity step and before any scan is started.
        AppUtils.loadCategories();
        MainActivity.access$1900(this.owner.activity);
        // Auto scan counts as on when the preference is unset. When it is off, no scan service is
        // bound: the scan is marked finished and the file list refreshed at once.
        if (CommonConfigPrefs.getInstance().getBoolean("is_auto_scan_option", Boolean.valueOf(true))) {
            ((QihooApplication) QihooApplication.getApplicationInstance()).bindScanService();
        } else {
            BrowseCategoryFragment.scanFinished = true;
            FileUtils2.refresh();
        }
    }
}
