/*
 * Removes deleted paths from the in-memory categories, the scan database, the shared per-category
 * lists and the media records, while collecting image folders whose caches are dropped later.
 * onPathChosen and onPathsChosen may run any number of times, and the folders pile up in
 * pendingPaths until flushPending evicts them and refreshes the storage views; onClear calls
 * flushPending with false.
 */
package com.qihoo.explorer.extra;

import android.text.TextUtils;

import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.FileListCallback;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.util.MediaIndexer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FileDeleteHelper extends BaseFileHelper
    implements FileListCallback
{

    /**
     * Distinct parent folders of deleted images, waiting for cache eviction in flushPending.
     */
    private List<String> pendingPaths;

    public FileDeleteHelper()
    {
        pendingPaths = new ArrayList();
    }

    @Override
    public final void onClear()
    {
        flushPending(false);
    }

    @Override
    public final void onPathChosen(String selectedPath)
    {
        if(!TextUtils.isEmpty(selectedPath))
        {
            List newPathList = new ArrayList();
            newPathList.add(selectedPath);
            onPathsChosen(newPathList);
        }
    }

    @Override
    public final void onPathsChosen(List<String> selectedPaths)
    {
        if(selectedPaths == null || selectedPaths.isEmpty())
        {
            return;
        }

        if(pendingPaths == null)
        {
            pendingPaths = new ArrayList();
        }

        List filePathList = new ArrayList(selectedPaths);
        Iterator iterator = filePathList.iterator();
        String parentPath;
        while (iterator.hasNext())
        {
            String filePath = (String) iterator.next();
            FileCategory category = getFileCategory(filePath);
            
            // No existence or size check is made here; any path with a resolvable category is
            // removed from the records.
            if(category == null)
            {
                continue;
            }
            category.deleteFileItemByPath(filePath);
            fileManager.deleteByPath(filePath);
            FileCategory2 categoryType = category.getCategory();

            List fileList = getCategoryFileList(categoryType);
            if (fileList != null && fileList.contains(filePath))
            {
                fileList.remove(filePath);
            }

            // Each image queues its folder once and also drops its index entries for kinds 0, 3
            // and 1.
            if (FileCategory2.IMAGE == categoryType)
            {
                parentPath = FileUtils.getParentDirectory(filePath);
                if (!pendingPaths.contains(parentPath))
                {
                    pendingPaths.add(parentPath);
                }
                //清除指定文件的图片缓存
                MediaIndexer.deleteIndex(filePath, 0);
                MediaIndexer.deleteIndex(filePath, 3);
                MediaIndexer.deleteIndex(filePath, 1);
            }

            // Media records are removed only for image, audio and video paths; other categories
            // skip this step.
            if (FileCategory2.IMAGE == categoryType
                    || FileCategory2.AUDIO == categoryType
                    || FileCategory2.VIDEO == categoryType)
            {
                FileUtils.deleteMediaRecord(filePath);
            }
        }
    }

    /**
     * Runs defaultDbVersion, then evicts the cache of every queued folder and empties the queue.
     * The for loop evicts in its update clause, so each folder is evicted right after it is read.
     * Storage paths are refreshed unless showDeviceFlag is set and skipUImode is false, so with
     * onClear's false argument the refresh happens only when showDeviceFlag is false.
     */
    public final void flushPending(boolean skipUImode)
    {
        fileManager.defaultDbVersion();
        
        if(pendingPaths != null && !pendingPaths.isEmpty())
        {
            String parentPath;
            for (Iterator iter = pendingPaths.iterator(); iter.hasNext(); MediaFileUtils.evictCache(parentPath))
            {
                parentPath = (String)iter.next();
            }

            pendingPaths.clear();
        }

        boolean skipRecycle = BrowseBaseFragment.showDeviceFlag && !skipUImode;
        if(!skipRecycle)
        {
            BrowseBaseFragment.refreshStoragePaths();
        }
    }
}
