/*
 * Resets each category's cached info, clears the scan-finished flag, sends a media refresh
 * broadcast, reloads categories and rebinds the scan service.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;

final class CategoryRefreshTask implements Runnable {

    @Override
    public final void run() {
        for (FileCategory2 category : AppConstants.categoryTypes) {
            FileCategory categoryInfo = BrowseCategoryFragment.categoryInfoMap.get(category);
            if (categoryInfo != null) {
                categoryInfo.reset();
            }
        }

        // Cleared here, so MenuActions.refresh gives the wait toast instead of starting another
        // task while this stays false.
        BrowseCategoryFragment.scanFinished = false;
        MediaFileUtils.sendRefreshBroadcast();
        AppUtils.loadCategories();
        ((QihooApplication) QihooApplication.getInstance()).bindScanService();
    }
}
