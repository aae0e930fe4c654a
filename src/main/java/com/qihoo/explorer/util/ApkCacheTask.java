/*
 * Rebuilds a shared map of APK details, keyed by absolute path, from the APK category's current
 * file items. Paths already in the map keep their cached value, new paths are looked up with
 * AndroidUtils.getApkInfo, and paths no longer listed drop out. The result is built in a local
 * map, and the shared map is cleared and refilled only at the end, so it never holds a half-built
 * set.
 */
package com.qihoo.explorer.util;

import android.content.ContentValues;

import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ApkCacheTask implements Runnable {
    private final HashMap cache;

    ApkCacheTask(HashMap cache) {
        this.cache = cache;
    }

    @Override
    public final void run() {
        FileCategory category = BrowseCategoryFragment.categoryInfoMap.get(FileCategory2.APK);
        if (category != null) {
            // Installed packages are refreshed before any lookup, so new entries are built against
            // the current package list.
            AndroidUtils.refreshInstalledPackages();
            HashMap cache = new HashMap();
            // Iterates over a copy of the item list, not the live list.
            List<FileItem> refList = (List<FileItem>) new ArrayList(category.getFileItems());
            for (FileItem fileItem : refList) {
                if (fileItem == null || fileItem.getFile() == null) {
                    continue;
                }
                String filePath = fileItem.getFile().getAbsolutePath();
                if (this.cache.containsKey(filePath)) {
                    cache.put(filePath, this.cache.get(filePath));
                }
                else {
                    ContentValues result = AndroidUtils.getApkInfo(filePath);
                    // A path whose info lookup returns null gets no entry, so it is looked up
                    // again on the next run.
                    if (result != null) {
                        cache.put(filePath, result);
                    }
                }
            }
            this.cache.clear();
            this.cache.putAll(cache);
        }
    }
}
