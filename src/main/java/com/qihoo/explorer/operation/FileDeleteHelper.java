/*
 * Removes deleted files from the category records, the file database, the image indexes and the
 * media store, and queues the folders of deleted images. deleteFiles does the per-file work; the
 * queued folders are drained only by flushPendingMedia (also reached through refreshBrowser),
 * which resets the database version, clears the image cache, evicts each queued folder and empties
 * the queue. The queue is instance state, so folders from several deleteFiles calls are flushed
 * together.
 */
package com.qihoo.explorer.operation;

import android.text.TextUtils;

import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.util.MediaIndexer;

import java.util.ArrayList;
import java.util.List;

public final class FileDeleteHelper extends FileOperationBase
{
	/**
	 * Parent folders of deleted images, each held at most once until the next flush.
	 */
	private List<String> refreshPaths = new ArrayList<String>();

    //========================================================
    // 刷新浏览器数据
    //========================================================
    public final void refreshBrowser()
    {
		// Passing false means the storage paths are refreshed only while showDeviceFlag is off.
		flushPendingMedia(false);
    }
    
    //========================================================
    // 删除文件
    //========================================================
    public final void deleteFile(final String filename)
    {
        // A null or empty name is ignored.
        if (TextUtils.isEmpty(filename)) {
            return;
        }

        List<String> sourcePaths = new ArrayList<String>();
        sourcePaths.add(filename);
        deleteFiles(sourcePaths);
    }
    
    //========================================================
    // 删除所有文件
    //========================================================
    public final void deleteFiles(final List<String> sourcePaths)
    {
        if (sourcePaths == null || sourcePaths.isEmpty()) {
            return;
        }

		// Recreated if null so the contains and add calls below can run.
		if (this.refreshPaths == null) {
            this.refreshPaths = new ArrayList<String>();
        }

		// Loops over a copy, so changes to the caller's list during the loop don't affect it.
		List<String> deletePathsCopy = new ArrayList<String>(sourcePaths);
        //----------------------------------------------------
        // 循环遍历所有需要删除的文件
        //----------------------------------------------------
        for (String path : deletePathsCopy) {
            //----------------------------------------
            // 获取文件的分类信息
            //----------------------------------------
            FileCategory fcType = getFileCategory(path);
            // Paths without a category, such as files with no extension or of type OTHER, are
            // skipped entirely, including the database delete.
            if (fcType != null) {
                fcType.deleteFileItemByPath(path);
                
                fileManager.deleteByPath(path);

                FileCategory2 category = fcType.getCategory();
                List<String> mediaPathSet = getCategoryPaths(category);

                if (mediaPathSet != null && mediaPathSet.contains(path)) {
                    mediaPathSet.remove(path);
                }

				// Only images queue their folder and drop their entries from the three index
				// kinds; audio and video go straight to the media-store delete below.
				if (FileCategory2.IMAGE == category) {
                    String imageDirectory = FileUtils.getParentDirectory(path);                        
                    if (!this.refreshPaths.contains(imageDirectory)) {
                        this.refreshPaths.add(imageDirectory);
                    }
                    
					MediaIndexer.deleteIndex(path, 0);
					MediaIndexer.deleteIndex(path, 3);
					MediaIndexer.deleteIndex(path, 1);
				}
                
                if (FileCategory2.IMAGE == category
                    || FileCategory2.AUDIO == category
                    || FileCategory2.VIDEO == category) {
                    //------------------------------------
                    // 从媒体数据库里删除文件
                    //------------------------------------                        
                    FileUtils.deleteMediaRecord(path);
                }
            }
        }
    }

    //========================================================
    // 刷新影像的索引
    //========================================================
    public final void flushPendingMedia(final boolean ignoreRoot)
    {
		// The database version is reset first, even when no images were deleted.
		fileManager.defaultDbVersion();
		if (this.refreshPaths != null && !this.refreshPaths.isEmpty()) {
			// The album summaries (counts and covers) are reloaded too, as after a move or rename.
			MediaFileUtils.clearImageCache();
			// The image cache is cleared once per flush, then each queued folder is evicted;
			// clearing the queue makes a second flush with no new deletes skip this block.
			for (String path : this.refreshPaths) {
				MediaFileUtils.evictCache(path);
			}
			this.refreshPaths.clear();
		}
		
		// Example: showDeviceFlag true with ignoreRoot false skips the refresh, while ignoreRoot
		// true forces it either way.
		if (!(BrowseBaseFragment.showDeviceFlag) || ignoreRoot) {
            BrowseBaseFragment.refreshStoragePaths();
        }
	}
}
