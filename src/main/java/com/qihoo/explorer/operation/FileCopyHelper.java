/*
 * Updates the app's in-memory category lists, media caches and media records after files have been
 * copied to the given paths; it doesn't copy any bytes itself. copyFiles reads the hidden-file and
 * category-filter settings, then runs each path through the base class's include and scan filters
 * before registering it in its category record, its per-category path list and, for images, the
 * image folder selection. refreshBrowser then pushes the changes to the file list, the media
 * broadcast and the storage views.
 */
package com.qihoo.explorer.operation;

import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.model.ScanFileItem;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileCopyHelper extends FileOperationBase
{
    public final String logTag = "FileCopyHelper";
    /**
     * Both flags are reread from preferences at the start of each non-empty copyFiles call (hidden
     * files default to off, the filter to on), so a settings change applies from the next batch.
     */
    private boolean showHiddenFiles = false;
    private boolean filterCategoryEnabled2 = false;

    //========================================================
    // 刷新浏览器数据
    //========================================================
    public final void refreshBrowser()
    {
        // Call after a batch of copyFiles; the three steps refresh the file list, the system media
        // view and the storage paths.
        fileManager.notifyChanged();

        MediaFileUtils.sendRefreshBroadcast();

        BrowseBaseFragment.refreshStoragePaths();
    }

    //========================================================
    // 复制文件
    //========================================================
    public final void copyFile(final String filename)
    {
        // Wraps the single path in a list so one file goes through the same filters and
        // registration as a batch.
        List<String> sourcePathList = new ArrayList<String>();
        sourcePathList.add(filename);
        copyFiles(sourcePathList);
    }

    //========================================================
    // 复制文件列表
    //========================================================
    public final void copyFiles(final List<String> sourcePathList)
    {
        // A null or empty list returns before the preferences are read, so the flags keep the
        // values from the previous call.
        if (sourcePathList == null || sourcePathList.isEmpty()) {
            return;
        }

        // Iterating over a copy means later changes to the caller's list don't affect this loop.
        List<String> sourcePathsCopy = new ArrayList<String>(sourcePathList);

        showHiddenFiles = CommonConfigPrefs.getInstance().getBoolean("need_to_show_hidden_files", Boolean.valueOf(false));
        filterCategoryEnabled2 = CommonConfigPrefs.getInstance().getBoolean("is_checked_filter_category_option", Boolean.valueOf(true));

        //----------------------------------------------------
        // 循环遍历源文件路径列表里的所有的文件
        //----------------------------------------------------
        for (String path : sourcePathsCopy) {
            //--------------------------------------------
            // 标识：是否显示隐藏文件
            //--------------------------------------------
            if (shouldIncludeFile(path, showHiddenFiles)) {
                //----------------------------------------
                // 检测该文件是否需要被扫描
                // 比如文件大小是否为0
                // 文件的有效路径是否小于10
                //----------------------------------------
                if (shouldScanFile(path, filterCategoryEnabled2)) {
                    //................................................
                    // 获取该文件的分类信息
                    //................................................
                    FileCategory fileCategory = getFileCategory(path);
                    // A null category means no extension, an OTHER type or no entry in
                    // categoryInfoMap; such a file gets none of the steps below, not even the
                    // media insert.
                    if (fileCategory != null) {
                        // The item is added and reported through onFileFound only when the
                        // category lacks this path; copying onto a path already listed skips both
                        // but still runs the steps after.
                        if (!fileCategory.findFileItemsByPath(path)) {
                            File newFile = new File(path);
                            FileItem addFileItem = new FileItem(newFile);
                            fileCategory.addFileItems(addFileItem);
                            fileManager.onFileFound(new ScanFileItem(newFile));
                        }

                        FileCategory2 category = fileCategory.getCategory();

                        // Returns the shared list for this category from BrowseCategoryFragment,
                        // creating it if absent, so the add below changes shared state.
                        List<String> mediaPath = getCategoryPaths(category);

                        //-----------------------------------
                        // 将该文件放入对应的分类结构里
                        //-----------------------------------
                        if (mediaPath != null && !mediaPath.contains(path)) {
                            mediaPath.add(path);
                        }

                        // For an image, its folder's cache entry and the whole image cache are
                        // cleared so thumbnails reload, and the folder enters selectedImagePaths
                        // at most once.
                        if (FileCategory2.IMAGE == category) {
                            String imageDirectory = FileUtils.getParentDirectory(path);
                            MediaFileUtils.evictCache(imageDirectory);
                            MediaFileUtils.clearImageCache();

                            if (!BrowseCategoryFragment.selectedImagePaths.contains(imageDirectory)) {
                                BrowseCategoryFragment.selectedImagePaths.add(imageDirectory);
                            }
                        }

                        //--------------------------------------
                        // 将文件插入到媒体数据库
                        //--------------------------------------
                        FileUtils.insertMediaRecord(path);
                    }
                }
             }
        }
    }

}
