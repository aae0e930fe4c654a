/*
 * Handles a broadcast listing newly copied file paths and adds each qualifying path to the shared
 * in-memory category views. A path qualifies when it passes the hidden-file rule and
 * FileReceiver.isVisibleFile under the user's size filter preference. A qualifying path is added
 * to its FileCategory and the scan database and appended to its category's path list. Its parent
 * directory is cache-evicted and recorded in selectedImagePaths. After the loop the scan database
 * is notified, a CopyTask is started with this receiver, and the base class refresh runs last.
 */
package com.qihoo.explorer.receiver;

import android.content.Context;
import android.content.Intent;

import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.util.MimeTypes;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.model.ScanFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receiver for file copy event;
 */
public class FileCopyReceiver extends FileReceiver {
    /**
     * Holds the last received list on this instance; it is null when the intent carried no list.
     */
    public ArrayList<String> newFileNames;
    
    boolean showHiddenFiles = false;
    private boolean filterCategoryChecked2 = false;
    
    /**
     * Media files (image, audio, video) whose path contains "/." are always rejected; other types
     * are rejected for that only when showHiddenFiles is false.
     */
    private boolean isEligibleFile(String path) {
        String extension = FileUtils.extractExtension(path);
        FileCategory2 type = MimeTypes.getCategory(extension);
        boolean isHidden = path.contains("/.");
        if (type == FileCategory2.IMAGE || type == FileCategory2.AUDIO || type == FileCategory2.VIDEO) {
            return !isHidden;
        }
        return showHiddenFiles || !isHidden;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        newFileNames = intent.getStringArrayListExtra(FileReceiver.newFileNameListKey);

        // A missing extra skips everything, including the base class refresh.
        if (newFileNames != null) {
            // Preferences are reread on every broadcast, so a changed setting applies to the next
            // copy event.
            showHiddenFiles = CommonConfigPrefs.getInstance().getBoolean("need_to_show_hidden_files", false);
            filterCategoryChecked2 = CommonConfigPrefs.getInstance().getBoolean("is_checked_filter_category_option", true);
            
            for (String filePath : newFileNames) {
                String extension = FileUtils.extractExtension(filePath);
                FileCategory2 type = MimeTypes.getCategory(extension);
                boolean isHidden = filePath.contains("/.");
                boolean isEligible = false;
                if (type == FileCategory2.IMAGE || type == FileCategory2.AUDIO || type == FileCategory2.VIDEO) {
                    isEligible = !isHidden;
                } else {
                    isEligible = showHiddenFiles || !isHidden;
                }
                
                if (isEligible && isVisibleFile(filePath, filterCategoryChecked2)) {
                    FileCategory category = findCategory(filePath);
                    if (category != null) {
                        // The existence check keeps a repeated broadcast for the same path from
                        // adding a second item or a second scan record.
                        boolean isExist = category.findFileItemsByPath(filePath);
                        if (!isExist) {
                            File f = new File(filePath);
                            category.addFileItems(new FileItem(f));
                            scanFileDb.onFileFound(new ScanFileItem(f));
                        }
                    }
                    
                    List<String> pathList = getCategoryPathList(filePath);
                    if (pathList != null && !pathList.contains(filePath)) {
                        pathList.add(filePath);
                    }
                    
                    String parentPath = FileUtils.getParentDirectory(filePath);
                    MediaFileUtils.evictCache(parentPath);
                    MediaFileUtils.clearImageCache();
                    if (!BrowseCategoryFragment.selectedImagePaths.contains(parentPath)) {
                        BrowseCategoryFragment.selectedImagePaths.add(parentPath);
                    }
                }

            }
            scanFileDb.notifyChanged();
            
            CopyTask copyTask = new CopyTask(this);
            copyTask.start();
            
            super.onReceive(context, intent);
        }
    }

}
