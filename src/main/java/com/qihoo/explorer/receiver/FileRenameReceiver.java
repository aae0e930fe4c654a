/*
 * Handles a single rename broadcast by moving a path's entries from its old name to its new one in
 * the shared category views and scan databases. onReceive loads the hidden-file and size-filter
 * preferences into fields and stores both paths. It then starts a RenameTask with this receiver
 * and starts FileRenameService with the same two extras, before the base class refresh. renameFile
 * and renameDirectory read those preference fields, so they rely on onReceive having run first on
 * the same instance. handleRename keeps the image-folder selection in step for one file.
 */
package com.qihoo.explorer.receiver;

import android.content.Context;
import android.content.Intent;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.util.MimeTypes;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.service.FileRenameService;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class FileRenameReceiver extends FileReceiver {
    private boolean showHiddenFiles = false;
    private boolean filterCategoryChecked3 = false;
    String oldPath;
    String newPath;
    
    /**
     * The old parent is dropped from selectedImagePaths when it has no item list or when this file
     * is its only item; otherwise only this file's item leaves the list. The break only leaves the
     * first block, so the new path is always handled afterwards.
     */
    static void handleRename(String oldFilePath, String newFilePath) {
        do{
            if(isVisibleImage(oldFilePath)){
                String oldParentPath = null;
                oldParentPath = FileUtils.getParentDirectory(oldFilePath);
                
                if(BrowseCategoryFragment.selectedImagePaths.contains(oldParentPath)){
                  if(!BrowseCategoryFragment.fileItemsByPath.containsKey(oldParentPath)){
                      BrowseCategoryFragment.selectedImagePaths.remove(oldParentPath);
                  }else {
        
                      List<FileItem> list = BrowseCategoryFragment.fileItemsByPath.get(oldParentPath);
                      // Clearing instead of removing the entry leaves an empty list under the key.
                      if(list.size() == 1 && list.get(0).getFile().getAbsolutePath().equals(oldFilePath)){
                          BrowseCategoryFragment.selectedImagePaths.remove(oldParentPath);
                          list.clear();
                      }else {
                          for (FileItem fileItem : list) {
                              if(fileItem.getFile().getAbsolutePath().equals(oldFilePath)){
                                  // The loop ends right after the removal, so the list is not
                                  // changed while it is still being iterated.
                                  list.remove(fileItem);
                                  break;
                              }
                          }
                      }
                  }
                  break;
                
                }
            }
        }while (false);
        
        {
            if (isVisibleImage(newFilePath)) {
                
                String newParentPath = null;
                newParentPath = FileUtils.getParentDirectory(newFilePath);
                if (!BrowseCategoryFragment.selectedImagePaths.contains(newParentPath)) {
                    BrowseCategoryFragment.selectedImagePaths.add(newParentPath);
                }
                MediaFileUtils.evictCache(newParentPath);
            
            }
        }
    }
    
    /**
     * Children are listed from the new directory, and each old path is rebuilt by joining the same
     * child name to oldName. For "/a/x" renamed to "/a/y", a child "p.jpg" is handled as
     * "/a/x/p.jpg" to "/a/y/p.jpg". If listFiles returns null, nothing changes, the selection
     * included.
     */
    final void renameDirectory(String oldName, String newName) {
        File[] files = new File(newName).listFiles();
        if (files != null) {
            for (File file : files) {
                String path = oldName + File.separator + file.getName();
                String newPath = newName + File.separator + file.getName();
                if (file.isDirectory()) {
                    renameDirectory(path, newPath);
                } else {
                    renameFile(path, newPath);
                }
            }
            // These keys carry a trailing separator, so "/a/x/" is evicted and replaced by "/a/y/"
            // in the selection.
            MediaFileUtils.evictCache(oldName + File.separator);
            if(BrowseCategoryFragment.selectedImagePaths.contains(oldName+File.separator)){
                BrowseCategoryFragment.selectedImagePaths.remove(oldName+File.separator);
            }
            
            if(!BrowseCategoryFragment.selectedImagePaths.contains(newName+File.separator)){
                BrowseCategoryFragment.selectedImagePaths.add(newName+File.separator);
            }
        }
    }
    
    /**
     * A path with a dot right after any slash counts as hidden, so "/sdcard/.thumbs/p.jpg" is not
     * a visible image.
     */
    static boolean isVisibleImage(String path){
        if (MimeTypes.getCategory(FileUtils.extractExtension(path)) == FileCategory2.IMAGE
                && path.contains("/.") == false) {
            return true;
        }
        return false;
    }
    
    /**
     * Old and new names are checked separately, so a rename can remove without adding or the
     * reverse, for example when a media file is renamed into a hidden folder.
     */
    final void renameFile(String oldName, String newName) {
     
        if (isEligibleFile(oldName)) {
            //从category中删除；
            FileCategory category =  findCategory(oldName);
            if(category!=null){
                category.deleteFileItemByPath(oldName);
             }
           List<String> categoryPathList = getCategoryPathList(oldName);
        
           if(categoryPathList!= null  && categoryPathList.contains(oldName))
               categoryPathList.remove(oldName);
            
            scanFileDb.deleteByPath(oldName);
            fileItemDb.deleteByPath(oldName);
        }
        
        // Once eligible, the new name is recorded in scanFileDb even when the size or depth filter
        // keeps it out of the category.
        if (isEligibleFile(newName)) {
            //添加到category和filetype中；
            if (isVisibleFile(newName, filterCategoryChecked3)) {
                FileCategory category =  findCategory(newName);
                if(category != null){
                    // The category add here is unconditional; only the path list below is checked
                    // for an existing entry.
                    category.addFileItems(new FileItem(newName));
                  }
                List<String> categoryPathList = getCategoryPathList(newName);
                if(categoryPathList!= null  && categoryPathList.contains(newName)==false)
                    categoryPathList.add(newName);
            }
            scanFileDb.addFile(newName);
        }
    }
    
   
    /**
     * Same hidden-file rule as the copy receiver, using showHiddenFiles as set by onReceive; it
     * defaults to false.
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
    
    /**
     * Repeats the category and path-list part of renameFile's first step and leaves both databases
     * untouched.
     */
    private static void removeFromCategory(String deletedFile) {
       FileCategory category =  findCategory(deletedFile);
        if(category!=null){
            category.deleteFileItemByPath(deletedFile);
         }
       List<String> categoryPathList = getCategoryPathList(deletedFile);
    
       if(categoryPathList!= null  && categoryPathList.contains(deletedFile))
           categoryPathList.remove(deletedFile);
     }
    
    /**
     * Same add as renameFile's second step, gated only by isVisibleFile and without the scan
     * database write.
     */
    private void addToCategory(String recentFile) {
        do {
            if (isVisibleFile(recentFile, filterCategoryChecked3)) {

                FileCategory category = null;

                category = findCategory(recentFile);

                if (category != null) {
                    category.addFileItems(new FileItem(recentFile));
                }

                List<String> categoryPathList = null;

                categoryPathList = getCategoryPathList(recentFile);

                if (categoryPathList != null && categoryPathList.contains(recentFile) == false) {
                    categoryPathList.add(recentFile);
                }
            }
        } while (false);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] logArgs = { "FileRenameReceiver", "onReceive" };
        // Both extras are read as single strings; a null in either skips all work.
        oldPath = intent.getStringExtra(FileReceiver.fileNameListKey);
        newPath = intent.getStringExtra(FileReceiver.newFileNameListKey);

        if (oldPath != null && newPath != null) {
            showHiddenFiles = CommonConfigPrefs.getInstance().getBoolean("need_to_show_hidden_files",false);
            filterCategoryChecked3 = CommonConfigPrefs.getInstance().getBoolean("is_checked_filter_category_option", true);
            RenameTask renameTask = new RenameTask(this);
            renameTask.start();
            
            Intent serviceIntent = new Intent(QihooApplication.getAppContext(), FileRenameService.class);
            serviceIntent.putExtra(FileReceiver.fileNameListKey, oldPath);
            serviceIntent.putExtra(FileReceiver.newFileNameListKey, newPath);
            QihooApplication.getAppContext().startService(serviceIntent);

            super.onReceive(context, intent);
        }
    }
}
