/*
 * Shared base for the copy, delete and rename receivers. It maps a path to its category and to the
 * static per-category path list held by BrowseCategoryFragment, and it decides whether a file
 * should be shown. Subclasses update those shared views first and call onReceive last, which
 * refreshes storage paths and sends a refresh broadcast.
 */
package com.qihoo.explorer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.database.ScanLastDatabase;
import com.qihoo.explorer.database.ScanNewDatabase;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.util.MimeTypes;
import com.qihoo.explorer.util.StorageVolume;
import com.qihoo.explorer.model.FileCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for file delete, rename and copy receiver;
 */
public class FileReceiver extends BroadcastReceiver {
    /**
     * Extra keys shared by sender and receivers; the rename receiver reads them as single strings,
     * the others as string lists.
     */
    public static String fileNameListKey = "file_name_list";
    public static String newFileNameListKey = "new_file_name_list";
    
    protected ScanNewDatabase scanFileDb = ScanNewDatabase.defaultDbName();
    protected ScanLastDatabase fileItemDb = ScanLastDatabase.defaultDbName();
    
    protected boolean filterCategoryChecked = false;
    
    public FileReceiver() {
        filterCategoryChecked = CommonConfigPrefs.getInstance().getBoolean(
                "is_checked_filter_category_option", true);
    }
    
    /**
     * Returns null when the path has no extension, maps to OTHER, or the category map has no entry
     * for its type.
     */
    protected static FileCategory findCategory(String filePath) {
        FileCategory category = null;
        String extension = FileUtils.extractExtension(filePath);
        if (extension != null) {
            FileCategory2 type = MimeTypes.getCategory(extension);
            if (type != FileCategory2.OTHER)
               category = BrowseCategoryFragment.categoryInfoMap.get(type);
        }
        return category;
    }
    
    /**
     * A path with no extension is never visible. Without the filter, media files are always
     * visible and only the depth rule applies to other types. With the filter, empty files are
     * rejected, and an image must exceed 20480 bytes and audio or video 51200 bytes, so a file of
     * exactly 50 KB is hidden.
     */
    protected static boolean isVisibleFile(String filePath, boolean filterCheckd) {
        boolean result = true;
        
        do {
            String extension = FileUtils.extractExtension(filePath);
            if (extension == null) {
                result = false;
                break;
            }
            File f = new File(filePath);
            //break when filterCheckd is true.0kb file
            if (filterCheckd && f.length() == 0) {
                result = false;
                break;
            }
               
            FileCategory2 type = MimeTypes.getCategory(extension);
            
            if (type == FileCategory2.IMAGE) {
                if(filterCheckd){
                    result = f.length() > 20 * 1024;
                }
            }else if (type == FileCategory2.AUDIO) {
                if(filterCheckd){
                    result = f.length() > 50 * 1024;   
                }
            } else if (type == FileCategory2.VIDEO) {
                if(filterCheckd){
                    result = f.length() > 50 * 1024;
                }
            } else {
                // Example: with a root path of "/sdcard/" and parent "/sdcard/a/b", basePath
                // becomes "/a/b/", which splits into ["", "a", "b"]; three parts is under the
                // limit, so the file stays visible.
                String basePath = f.getParent() + File.separator;
                // strip the storage root so only the relative depth is counted
                for (StorageVolume root : BrowseCategoryFragment.storageVolumes) {
                    int index = basePath.indexOf(root.path);
                    if (index >= 0) {
                        basePath = basePath.substring(root.path.length() - 1, basePath.length());
                        break;
                    }
                }

                String[] arrayStr = null;
                if (basePath != null) {
                    arrayStr = basePath.split("/");
                }

                // Ten or more parts, the leading empty one included, means nine or more directory
                // levels below the root, and the file is rejected.
                int len = 10;
                if (arrayStr == null || arrayStr.length >= len) {
                    result = false;
                    break;
                }
            }
        } while (false);
        
        return result;
    }
    
    /**
     * Creates the list on first use, so any categorised type gets a non-null result; callers
     * receive the live shared list and edit it in place.
     */
    protected static List<String> getCategoryPathList(String path) {
        List<String> result = null;

        String extension = FileUtils.extractExtension(path);

        if (extension != null && MimeTypes.getCategory(extension) != FileCategory2.OTHER) {

            FileCategory2 type = MimeTypes.getCategory(extension);
            if (!BrowseCategoryFragment.selectedPathsByCategory.containsKey(type)) {
                BrowseCategoryFragment.selectedPathsByCategory.put(type, new ArrayList<String>());
            }

            result = BrowseCategoryFragment.selectedPathsByCategory.get(type);
        }

        return result;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        BrowseBaseFragment.refreshStoragePaths();
        MediaFileUtils.sendRefreshBroadcast();
    }
}
