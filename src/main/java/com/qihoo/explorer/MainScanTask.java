/*
 * Runs on the thread that MainCreateTask starts. It reloads the categories and loads their data.
 * It then binds the scan service when the auto-scan preference is on, which is the default. When
 * the preference is off, it marks the category as scanned and sends a refresh broadcast instead.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.MediaFileUtils;

final class MainScanTask implements Runnable {

	final MainCreateTask creator;

	MainScanTask(MainCreateTask creator) {
		this.creator = creator;
	}

	@Override
	public void run() {
		AppUtils.reloadCategories();
		MainActivity.loadCategoryData(this.creator.activity);
		if (CommonPreferences.getInstance().getBoolean("is_auto_scan_option", Boolean.valueOf(true))) {
			((QihooApplication) QihooApplication.getInstance()).bindScanService();
		} else {
			BrowseCategoryFragment.categoryScanned = true;
			MediaFileUtils.sendRefreshBroadcast();
		}
	}

}
