/*
 * Runs on the thread that BackgroundStartTask starts. After loading categories it reads the
 * auto-scan setting and takes one of two paths: it either binds the scan service through the
 * application, or sets the category scan as finished and sends a refresh broadcast.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.MediaFileUtils;

final class AutoScanTask implements Runnable {
    final BackgroundStartTask owner;

    AutoScanTask(BackgroundStartTask backgroundStartTask) {
        this.owner = backgroundStartTask;
    }

    @Override
    public final void run() {
        // Categories are loaded before any scan is started.
        AppUtils.loadCategories();
        // The setting defaults to true, so a missing is_auto_scan_option key still binds the scan
        // service.
        if (CommonConfigPrefs.getInstance().getBoolean("is_auto_scan_option", Boolean.valueOf(true))) {
            ((QihooApplication) QihooApplication.getInstance()).bindScanService();
        } else {
            // With no scan to run, the finished flag is set before the refresh broadcast goes out.
            BrowseCategoryFragment.scanFinished = true;
            MediaFileUtils.sendRefreshBroadcast();
        }
    }
}
