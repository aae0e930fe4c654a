package com.qihoo.explorer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.explorer.config.AppSettings;
import com.qihoo.explorer.db.FileItemDb;
import com.qihoo.explorer.db.ScanFileDb;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.util.FileChangeNotifier;
import com.qihoo.explorer.util.FileType;
import com.qihoo.explorer.util.FileTypeResolver;
import com.qihoo.explorer.util.PathUtils;
import com.qihoo.explorer.util.StorageRoot;
import com.qihoo.explorer.model.FileCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for file delete, rename and copy receiver;
 */
public class FileReceiver extends BroadcastReceiver {
    /**
     * These extra keys are shared by the broadcast senders and by FileRenameService; the rename
     * broadcast puts a single path string under them, not a list.
     */
    public static String fileNameListKey = "file_name_list";
    public static String newFileNameListKey = "new_file_name_list";
    
    protected ScanFileDb scanFileDb = ScanFileDb.getInstance();
    protected FileItemDb fileItemDb = FileItemDb.getInstance();
    
    protected boolean filterCategoryChecked = false;
    
    public FileReceiver() {
        // Subclasses overwrite this with their own field on each receive; this value reflects the
        // setting at construction time.
        filterCategoryChecked = AppSettings.getInstance().getBoolean(
                "is_checked_filter_category_option", true);
    }
    
    /**
     * Returns null for a path with no extension or an OTHER type, and also when the categories map
     * has no entry for that type.
     */
    protected static FileCategory findCategory(String filePath) {
        FileCategory category = null;
        String extension = PathUtils.getExtension(filePath);
        if (extension != null) {
            FileType type = FileTypeResolver.getFileType(extension);
            if (type != FileType.OTHER)
               category = BrowseCategoryFragment.categories.get(type);
        }
        return category;
    }
    
    /**
     * Returns false for any path with no extension. With the filter on, empty files are rejected,
     * and media must be larger than 20 KiB (images) or 50 KiB (audio, video); 20 * 1024 = 20480
     * bytes.
     */
    protected static boolean isVisibleFile(String filePath, boolean filterCheckd) {
        boolean result = true;
        
        do {
            String extension = PathUtils.getExtension(filePath);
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
               
            FileType type = FileTypeResolver.getFileType(extension);
            
            if (type == FileType.IMAGE) {
                if(filterCheckd){
                    result = f.length() > 20 * 1024;
                }
            }else if (type == FileType.AUDIO) {
                if(filterCheckd){
                    result = f.length() > 50 * 1024;   
                }
            } else if (type == FileType.VIDEO) {
                if(filterCheckd){
                    result = f.length() > 50 * 1024;
                }
            } else {
                // Non-media files skip the size check and are limited by directory depth instead.
                String basePath = f.getParent() + File.separator;
                // strip the storage root so only the relative depth is counted
                for (StorageRoot root : BrowseCategoryFragment.storageRoots) {
                    int index = basePath.indexOf(root.path);
                    if (index >= 0) {
                        // Cutting at root.path.length() - 1 keeps the separator that ends the
                        // root, so the remainder still begins with "/".
                        basePath = basePath.substring(root.path.length() - 1, basePath.length());
                        break;
                    }
                }

                String[] arrayStr = null;
                if (basePath != null) {
                    // The leading "/" yields an empty first element, so a remainder "/a/b/" splits
                    // into ["", "a", "b"] with length 3; ten or more elements rejects the file.
                    arrayStr = basePath.split("/");
                }

                int len = 10;
                if (arrayStr == null || arrayStr.length >= len) {
                    result = false;
                    break;
                }
            }
        } while (false);
        
        return result;
    }
    
    protected static List<String> getCategoryPathList(String path) {
        List<String> result = null;

        String extension = PathUtils.getExtension(path);

        if (extension != null && FileTypeResolver.getFileType(extension) != FileType.OTHER) {

            FileType type = FileTypeResolver.getFileType(extension);
            // A missing list is created and stored, so for a known type the caller always gets a
            // live list whose changes show in the fragment.
            if (!BrowseCategoryFragment.categoryPathLists.containsKey(type)) {
                BrowseCategoryFragment.categoryPathLists.put(type, new ArrayList<String>());
            }

            result = BrowseCategoryFragment.categoryPathLists.get(type);
        }

        return result;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every subclass calls this last, after its own updates, so UI and listeners see the final
        // state.
        BrowseBaseFragment.onFileOperationDone();
        FileChangeNotifier.notifyChange();
    }
}
