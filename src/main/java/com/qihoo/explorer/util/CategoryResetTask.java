/*
 * Runnable started on a new thread by refresh: it resets each cached category entry, clears the
 * scan-finished flag, sends a refresh broadcast, reloads categories and rebinds the scan service.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;

final class CategoryResetTask implements Runnable {

	@Override
	public final void run() {
		for (FileCategory2 category : AppConstants.CATEGORY_TYPES) {
			FileCategory info = BrowseCategoryFragment.categoryInfoMap.get(category);
			// Categories with no map entry are skipped.
			if (info != null) {
				info.reset();
			}
		}
		BrowseCategoryFragment.scanFinished = false;

		MediaFileUtils.sendRefreshBroadcast();
		
		AppUtils.loadCategories();

		((QihooApplication) QihooApplication.getInstance()).bindScanService();
	}

}
