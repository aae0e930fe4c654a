/*
 * Syncs one category's stored rows in ScanLastDatabase off the main thread. A clicked category's
 * rows are replaced by its in-memory items, a scanned but unclicked one loses its stored paths,
 * and a type without info is skipped.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.database.ScanLastDatabase;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;

import java.util.List;

final class CategoryScanTask implements Runnable {

	private final FileCategory2 type;
	
	CategoryScanTask(FileCategory2 type) {
		this.type = type;
	}
	
	@Override
	public void run() {
		FileCategory fc = BrowseCategoryFragment.categoryInfoMap.get(type);
		if (null != fc) {
			ScanLastDatabase dbHelper = ScanLastDatabase.defaultDbName();
			if (fc.clicked) {
				dbHelper.deleteByCategory(type);
				dbHelper.addFiles(fc.getFileItems(), type);
			} else {
				if (fc.scanned) {
					List<String> list = dbHelper.queryPathsByCategory(type);
			    	if (list.size() > 0) {
			    		dbHelper.deletePaths(list);
			    	}
				}
			}
		}
	}
}
