/*
 * Updates the category records for a moved or renamed file. The old path is removed the same way
 * FileDeleteHelper removes a path, then the new path is added the same way FileCopyHelper adds a
 * copy, provided it passes the show and size checks. Both onPairChosen and onListPairChosen record
 * each old/new pair with fileManager.addAlbum. onClear later calls flushAlbums, evicts the caches
 * of the image folders gathered in pendingFiles, and refreshes the media and storage views. The
 * size filter uses the constructor's snapshot of filterCategoryOption, while the hidden-file
 * setting is reread for every pair.
 */
package com.qihoo.explorer.extra;

import android.text.TextUtils;

import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.fragment.BatchOperationListener;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.model.ScanFileItem;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.util.MediaIndexer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FileMoveHelper extends BaseFileHelper
    implements BatchOperationListener
{
    public final String tag;

    /**
     * Distinct parent folders of moved-out images; onClear evicts their caches and then empties
     * the list.
     */
    private List<String> pendingFiles;

    public FileMoveHelper()
    {
        tag = "FileMoveHelper";
        pendingFiles = new ArrayList();
    }

    @Override
    public final void onClear()
    {
        // Albums are flushed before the queued folders are evicted; the for loop evicts in its
        // update clause right after each folder is read.
        fileManager.flushAlbums();
        if(pendingFiles != null && !pendingFiles.isEmpty())
        {
            String parentPath;
            for (Iterator iterator = pendingFiles.iterator(); iterator.hasNext(); MediaFileUtils
                    .evictCache(parentPath))
            {
                parentPath = (String) iterator.next();
            }

            pendingFiles.clear();
        }

        MediaFileUtils.sendRefreshBroadcast();
        BrowseBaseFragment.refreshStoragePaths();
    }

    /**
     * Pairs entries by index, so oldPathList.get(i) moved to newPathList.get(i). Both lists must
     * be non-null, non-empty and the same size, or nothing happens, and a pair with an empty side
     * is skipped.
     */
    @Override
    public final void onListPairChosen(List<String> oldPathList, List<String> newPathList)
    {
        if (oldPathList == null || newPathList == null)
        {
            return;
        }

        int i = oldPathList.size();
        int j = newPathList.size();
        // Example: sizes 3 and 2 return at once, while sizes 2 and 2 process pairs 0 and 1.
        if (i == 0 || j == 0 || i != j)
        {
            return;
        }

        FileCategory category;
        List fileList;
        for (int ii = 0; ii < j; ii++)
        {
            String oldFilePath = oldPathList.get(ii);
            String newFilePath = newPathList.get(ii);
            if (TextUtils.isEmpty(oldFilePath) || TextUtils.isEmpty(newFilePath))
            {
                continue;
            }

            if (pendingFiles == null)
            {
                pendingFiles = new ArrayList();
            }

            // The category is taken from the old path here; the new path gets its own category
            // below, so an extension change moves the file to its new category.
            category = getFileCategory(oldFilePath);
            // An old path without a category skips the whole pair, so no album entry is recorded
            // and the new path is not added either.
            if(category == null)
            {
                continue;
            }
            fileManager.addAlbum(oldFilePath, newFilePath);
            category.deleteFileItemByPath(oldFilePath);
            FileCategory2  categoryType = category.getCategory();

            fileList = getCategoryFileList(categoryType);
            if (fileList != null && fileList.contains(oldFilePath))
            {
                fileList.remove(oldFilePath);
            }

            // Image folders are queued for eviction in onClear, and the old file's index entries
            // for kinds 0, 3 and 1 are removed now.
            if (FileCategory2.IMAGE == categoryType)
            {
                String parentPath = FileUtils.getParentDirectory(oldFilePath);
                if (!pendingFiles.contains(parentPath))
                {
                    pendingFiles.add(parentPath);
                }
                // 清除移动对象的缓存
                MediaIndexer.deleteIndex(oldFilePath, 0);
                MediaIndexer.deleteIndex(oldFilePath, 3);
                MediaIndexer.deleteIndex(oldFilePath, 1);
            }

            if (FileCategory2.IMAGE == categoryType
                    || FileCategory2.AUDIO == categoryType
                    || FileCategory2.VIDEO == categoryType)
            {
                FileUtils.deleteMediaRecord(oldFilePath);
            }
            // Read for each pair, so a setting changed partway through a batch applies to the
            // remaining pairs.
            boolean showHidden = CommonPreferences.getInstance().getBoolean(
                    "need_to_show_hidden_files", Boolean.valueOf(false));

            // A new path that fails these checks ends up only removed. Example: moving "a.jpg"
            // into "/sdcard/.hidden/" drops it from the image category without adding it back.
            if (isShowableFile(newFilePath, showHidden) && isValidFile(newFilePath, filterCategoryOption))
            {
                category = getFileCategory(newFilePath);
                if (category == null)
                {
                    continue;
                }
                categoryType = category.getCategory();
                fileList = getCategoryFileList(categoryType);
                // The item is added only when the category does not already hold the new path, so
                // a target that is already listed gets no duplicate.
                boolean file_in_category = category.findFileItemsByPath(newFilePath);
                if(!file_in_category){
                    File moveToFile = new File(newFilePath);
                    category.addFileItems(new FileItem(moveToFile));
                    fileManager.onFileFound(new ScanFileItem(moveToFile));
                }

                // fileList belongs to the new path's category, so the new path joins that list.
                if (fileList != null && !fileList.contains(newFilePath))
                {
                    fileList.add(newFilePath);
                }

                // Images at the new location get the same destination-folder cache eviction, image
                // cache clearing and selectedImagePaths entry as in FileCopyHelper.
                if (FileCategory2.IMAGE == categoryType)
                {
                    String parentPath = FileUtils.getParentDirectory(newFilePath);
                    MediaFileUtils.evictCache(parentPath);
                    MediaFileUtils.clearImageCache();
                    if (!BrowseCategoryFragment.selectedImagePaths
                            .contains(parentPath))
                    {
                        BrowseCategoryFragment.selectedImagePaths.add(parentPath);
                    }
                }

                FileUtils.insertMediaRecord(newFilePath);
            }
        }

    }

    /**
     * Single-pair form of onListPairChosen with the same steps, ending the call where the list
     * form moves to the next pair. An empty path, an old path without a category, or a new path
     * without a category ends it. Example: renaming "song.mp3" removes the entry and its media
     * record from audio, then adds the new path under the category of its new extension unless
     * that resolves to OTHER.
     */
    @Override
    public final void onPairChosen(String oldPath, String newPath)
    {
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath))
        {
            return;
        }
        if (pendingFiles == null)
        {
            pendingFiles = new ArrayList();
        }

        FileCategory category = getFileCategory(oldPath);
        if(category == null)
        {
            return;
        }
        fileManager.addAlbum(oldPath, newPath);
        
        category.deleteFileItemByPath(oldPath);
        FileCategory2 categoryType = category.getCategory();

        List fPathList = getCategoryFileList(categoryType);
        if (fPathList != null && fPathList.contains(oldPath))
        {
            fPathList.remove(oldPath);
        }

        if (FileCategory2.IMAGE == categoryType)
        {
            String parentPath = FileUtils.getParentDirectory(oldPath);
            if (!pendingFiles.contains(parentPath))
            {
                pendingFiles.add(parentPath);
            }
            MediaIndexer.deleteIndex(oldPath, 0);
            MediaIndexer.deleteIndex(oldPath, 3);
            MediaIndexer.deleteIndex(oldPath, 1);
        }

        if (FileCategory2.IMAGE == categoryType
                || FileCategory2.AUDIO == categoryType
                || FileCategory2.VIDEO == categoryType)
        {
            FileUtils.deleteMediaRecord(oldPath);
        }
        boolean showHidden = CommonPreferences.getInstance().getBoolean(
                "need_to_show_hidden_files", Boolean.valueOf(false));
        if (isShowableFile(newPath, showHidden) && isValidFile(newPath, filterCategoryOption))
        {
            category = getFileCategory(newPath);
            if (category == null)
            {
                return;
            }
            categoryType = category.getCategory();
            fPathList = getCategoryFileList(categoryType);
            boolean isNewPathExist = category.findFileItemsByPath(newPath);
            if (!isNewPathExist)
            {
                File moveToFile = new File(newPath);
                category.addFileItems(new FileItem(moveToFile));
                fileManager.onFileFound(new ScanFileItem(moveToFile));
            }
            if (fPathList != null && !fPathList.contains(newPath))
            {
                fPathList.add(newPath);
            }

            if (FileCategory2.IMAGE == categoryType)
            {
                String parentPath = FileUtils.getParentDirectory(newPath);
                MediaFileUtils.evictCache(parentPath);
                MediaFileUtils.clearImageCache();
                if (!BrowseCategoryFragment.selectedImagePaths.contains(parentPath))
                {
                    BrowseCategoryFragment.selectedImagePaths.add(parentPath);
                }
            }
            FileUtils.insertMediaRecord(newPath);
        }
    }
}
