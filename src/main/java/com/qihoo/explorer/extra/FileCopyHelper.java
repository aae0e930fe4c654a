/*
 * Registers newly copied files with the category views. Each selected path that passes the show
 * and size checks is added to its FileCategory, reported to the scan database, appended to the
 * shared per-category list and inserted as a media record. onSelect funnels into onSelectAll, and
 * onClear afterwards notifies the database and refreshes the media store and storage views.
 */
package com.qihoo.explorer.extra;

import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.fragment.FileSelectionListener;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.model.ScanFileItem;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FileCopyHelper extends BaseFileHelper
    implements FileSelectionListener
{
    public final String tag;
    private boolean showHidden;
    private boolean filterCategory;

    public FileCopyHelper()
    {
        tag = "FileCopyHelper";
        showHidden = false;
        filterCategory = false;
    }

    /**
     * No per-file state is kept between calls, so clearing only triggers the database notification
     * and the refreshes.
     */
    @Override
    public final void onClear()
    {
        fileManager.notifyChanged();
        MediaFileUtils.sendRefreshBroadcast();
        BrowseBaseFragment.refreshStoragePaths();
    }

    @Override
    public final void onSelect(String selectedPath)
    {
        List selectedList = new ArrayList();
        selectedList.add(selectedPath);
        onSelectAll(selectedList);
    }

    @Override
    public final void onSelectAll(List<String> list)
    {
        if(list == null || list.isEmpty())
        {
            return;
        }
        // Works on a copy of the caller's list, and rereads both preferences on every call so the
        // latest settings apply.
        List filePathList = new ArrayList(list);
        showHidden = CommonPreferences.getInstance().getBoolean(
                "need_to_show_hidden_files", Boolean.valueOf(false));
        filterCategory = CommonPreferences.getInstance().getBoolean(
                "is_checked_filter_category_option", Boolean.valueOf(true));
        Iterator iterator = filePathList.iterator();
        for (; iterator.hasNext();)
        {
            String filePath = (String) iterator.next();
            if(isShowableFile(filePath, showHidden) && isValidFile(filePath, filterCategory)){
                FileCategory category = getFileCategory(filePath);
                // A path is skipped here when it has no extension, resolves to OTHER, or has no
                // entry in categoryInfoMap.
                if(category == null)
                 {
                    continue;
                }

                // The item and database entry are added only when the category does not already
                // hold the path, so copying onto a listed path adds no duplicate.
                boolean file_in_category = category.findFileItemsByPath(filePath);
                if(!file_in_category){
                    File categoryFile = new File(filePath);
                    category.addFileItems(new FileItem(categoryFile));
                    fileManager.onFileFound(new ScanFileItem(categoryFile));
                }
                
                FileCategory2 categoryType = category.getCategory();

                List fileList = getCategoryFileList(categoryType);
                if (fileList != null && !fileList.contains(filePath))
                {
                    fileList.add(filePath);
                }

                // For images, the cache for the parent folder and the image cache are cleared, and
                // the folder is recorded in selectedImagePaths only once.
                if(FileCategory2.IMAGE == categoryType)
                {
                    String parentPath = FileUtils.getParentDirectory(filePath);
                    MediaFileUtils.evictCache(parentPath);
                    MediaFileUtils.clearImageCache();
                    if (!BrowseCategoryFragment.selectedImagePaths.contains(parentPath))
                    {
                        BrowseCategoryFragment.selectedImagePaths.add(parentPath);
                    }
                }

                FileUtils.insertMediaRecord(filePath);
            }
        }
    }
}
