/*
 * Handles a broadcast listing deleted file paths. Each path that maps to a category is removed
 * from the category views, from its path list and from the scan database. Paths on a storage
 * volume also lose their media index entries. Their parent directories are collected without
 * duplicates, so after the loop each directory cache is evicted once, following a scan database
 * version reset and a single image cache clear. A DeleteTask is then started with the full list,
 * and the base class refresh runs last.
 */
package com.qihoo.explorer.receiver;

import android.content.Context;
import android.content.Intent;

import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.util.MediaIndexer;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.model.FileCategory;

import java.util.ArrayList;
import java.util.List;

public class FileDeleteReceiver extends FileReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] logArgs = { "FileDeleteReceiver", "onReceive" };
        ArrayList<String> fileName = intent.getStringArrayListExtra(FileReceiver.fileNameListKey);
        if (fileName != null) {
            List<String> categoryPathList = null;
            List<String> arrayPaths = new ArrayList<String>();
            for (String filePath : fileName) {
                FileCategory category = findCategory(filePath);
                // Paths with no extension or an OTHER type get no category, so they are skipped
                // entirely, database cleanup included.
                if (category != null) {
                    category.deleteFileItemByPath(filePath);
                    scanFileDb.deleteByPath(filePath);
                    
                    categoryPathList = getCategoryPathList(filePath);
                    if (categoryPathList != null && categoryPathList.contains(filePath)) {
                        categoryPathList.remove(filePath);
                    }
                    
                    // A non-null volume root is the only gate for the cache and index work below.
                    boolean isExternal = SdCardUtils.findVolumeRoot(filePath) != null;
                    if (isExternal) {
                        String parentPath = FileUtils.getParentDirectory(filePath);
                        if (!arrayPaths.contains(parentPath)) {
                            arrayPaths.add(parentPath);
                        }
                        MediaIndexer.deleteIndex(filePath, 0);
                        MediaIndexer.deleteIndex(filePath, 3);
                        MediaIndexer.deleteIndex(filePath, 1);
                    }
                }
            }
            scanFileDb.defaultDbVersion();
            MediaFileUtils.clearImageCache();
            for (String path : arrayPaths) {
                MediaFileUtils.evictCache(path);
            }
            
            DeleteTask deleteTask = new DeleteTask(this, fileName);
            deleteTask.start();
            
            super.onReceive(context, intent);
        }
    }
}
