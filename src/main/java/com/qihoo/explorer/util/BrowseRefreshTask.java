/*
 * Syncs the last-scan database with one browse category. A clicked category has its stored rows
 * replaced by its current file items. A category that was only scanned has all its stored paths
 * deleted. Nothing happens when the category has no entry in the shared map.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.database.ScanLastDatabase;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;

import java.util.List;

final class BrowseRefreshTask implements Runnable {
    private final FileCategory2 type;

    BrowseRefreshTask(FileCategory2 type) {
        this.type = type;
    }

    @Override
    public final void run() {
        FileCategory category = BrowseCategoryFragment.categoryInfoMap.get(type);
        if (category != null) {
            ScanLastDatabase db = ScanLastDatabase.defaultDbName();
            // When both flags are set, clicked wins and the rows are rewritten, not deleted.
            if (category.clicked) {
                db.deleteByCategory(type);
                db.addFiles(category.getFileItems(), type);
            }
            else if (category.scanned) {
                List<String> paths = db.queryPathsByCategory(type);
                if (paths.size() > 0) {
                    db.deletePaths(paths);
                }
            }
        }
    }
}
