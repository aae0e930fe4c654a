/*
 * Updates the app's records after a file or folder has been renamed. renameFile stores the
 * hidden-file and filter settings in fields, then starts a RenameThread, which calls back into
 * updateEntry, moveDirectory, updateMediaIndex and isVisiblePath on that thread, and also starts
 * FileRenameService with the two paths. Per file, the old path leaves its category if it was
 * visible, and the new one is added if it is visible and passes the scan filter.
 */
package com.qihoo.explorer.operation;

import android.content.Intent;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.service.FileRenameService;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.util.MimeTypes;

import java.io.File;
import java.util.List;

public final class FileRenameHelper extends FileOperationBase
{
	/**
	 * Set by renameFile before the thread starts and read on that thread by isVisiblePath and
	 * updateEntry.
	 */
	private boolean showHiddenFiles = false;
	private boolean filterCategoryEnabled3 = false;

	/**
	 * A path under a dot-prefixed component isn't treated as an image here.
	 */
	private static boolean isImageFile(final String filePath)
	{
		FileCategory2 category = MimeTypes.getCategory(FileUtils.extractExtension(filePath));        
		return (category == FileCategory2.IMAGE) && !filePath.contains("/.");
	}

	/**
	 * Moves an image's folder selection from the old path to the new one in
	 * BrowseCategoryFragment's static lists.
	 */
	static void updateMediaIndex(final String oldFileName, final String newFileName)
	{
		if (isImageFile(oldFileName)) {
			String imageDirectory = FileUtils.getParentDirectory(oldFileName);
			if (BrowseCategoryFragment.selectedImagePaths.contains(imageDirectory)) {
				if (!BrowseCategoryFragment.fileItemsByPath.containsKey(imageDirectory)) {
					BrowseCategoryFragment.selectedImagePaths.remove(imageDirectory);
				} else {
					List<FileItem> selectedItems = BrowseCategoryFragment.fileItemsByPath.get(imageDirectory);                    
					// When the renamed file is the only item left, the folder is emptied and deselected.
					if (selectedItems.size() == 1 && selectedItems.get(0).getFile().getAbsolutePath().equals(oldFileName)) {
						BrowseCategoryFragment.selectedImagePaths.remove(imageDirectory);
						selectedItems.clear();
					} else {
						// Removes only the first item with the old path; breaking right after the
						// removal stops the loop before it steps over the changed list.
						for (FileItem fileItem : selectedItems) {
							if (fileItem.getFile().getAbsolutePath().equals(oldFileName)) {
								selectedItems.remove(fileItem);
								break;
							}
						}
					}
				}                
			}
		}
        
        // The new image's folder is selected and its cache evicted even when it is the same folder
        // as the old one.
        if (isImageFile(newFileName)) {
			String imageDirectory = FileUtils.getParentDirectory(newFileName);
			if (!BrowseCategoryFragment.selectedImagePaths.contains(imageDirectory)) {
				BrowseCategoryFragment.selectedImagePaths.add(imageDirectory);
			}

			MediaFileUtils.evictCache(imageDirectory);
		}
	}

	private static void removeFromCategory(final String filePath)
	{
		FileCategory fc = getFileCategory(filePath);
		if (fc != null) {
			fc.deleteFileItemByPath(filePath);
			
			List<String> mediaPath = getCategoryPaths(fc.getCategory());
			if (mediaPath != null && mediaPath.contains(filePath)) {
				mediaPath.remove(filePath);
			}
		}
	}
    
	/**
	 * Files failing the scan filter are not added. The file list gets the path through addFile.
	 */
	private void addToCategory(String filePath)
	{
		if (!shouldScanFile(filePath, filterCategoryEnabled3)) {
			return;
		}

		FileCategory fc = getFileCategory(filePath);
		if (fc != null) {
			fc.addFileItems(new FileItem(filePath));
			this.fileManager.addFile(filePath);

			List<String> mediaPath = getCategoryPaths(fc.getCategory());
			if (mediaPath != null && !mediaPath.contains(filePath)) {
				mediaPath.add(filePath);
			}
		}
	}    
    
	// Walks the renamed directory and updates every entry below it
	final void moveDirectory(final String oldFileName, final String newFileName)
	{
		// Lists the new directory, since the rename is already done on disk, and rebuilds each
		// child's old path from its name; a missing or unreadable directory lists as null, and
		// then nothing happens, not even the selection swap below.
		File rootDir = new File(newFileName);
		File[] files = rootDir.listFiles();

		if (files != null)
		{
			for (File file : files)
			{
				String oldPath = oldFileName + File.separator + file.getName();
				String newPath = newFileName + File.separator + file.getName();

					if (file.isDirectory()) {
						moveDirectory(oldPath, newPath);
					} else {
						updateEntry(oldPath, newPath);
					}
                }

			// Folder keys here end with the separator; the old folder's cache is evicted and its
			// selection replaced by the new folder's, even when the folder holds no images.
			MediaFileUtils.evictCache(oldFileName + File.separator);
			if (BrowseCategoryFragment.selectedImagePaths.contains(oldFileName + File.separator)) {
				BrowseCategoryFragment.selectedImagePaths.remove(oldFileName + File.separator);                
			}

			if (!BrowseCategoryFragment.selectedImagePaths.contains(newFileName + File.separator)) {
				BrowseCategoryFragment.selectedImagePaths.add(newFileName+ File.separator);
			}
		}
	}
    
	final void updateEntry(String oldFileName, String newFileName)
	{
		// Each side takes its category from its own extension, so renaming a.jpg to a.mp3 takes
		// the file out of the image list and adds it to the audio list.
		if (isVisiblePath(oldFileName)) {
			FileCategory fc = getFileCategory(oldFileName);
			if (fc != null) {
				fc.deleteFileItemByPath(oldFileName);
				
				List<String> mediaPath = getCategoryPaths(fc.getCategory());
				if (mediaPath != null && mediaPath.contains(oldFileName)) {
					mediaPath.remove(oldFileName);
				}
			}
		}

		// A file failing the scan filter, under the flag read by renameFile, isn't added back, so
		// a rename can drop a file from the lists.
		if (isVisiblePath(newFileName)) {
			if (shouldScanFile(newFileName, filterCategoryEnabled3)) {
				FileCategory fc = getFileCategory(newFileName);
				if (fc != null) {
					fc.addFileItems(new FileItem(newFileName));
					this.fileManager.addFile(newFileName);
                    
					List<String> mediaPath = getCategoryPaths(fc.getCategory());
					if (mediaPath != null && !mediaPath.contains(newFileName)) {
						mediaPath.add(newFileName);
					}
				}
			}
              }
	}
    
	/**
	 * Same rule as shouldIncludeFile, but with the hidden-file setting stored by renameFile.
	 */
	final boolean isVisiblePath(String file)
	{
		FileCategory2 category = MimeTypes.getCategory(FileUtils.extractExtension(file));
		boolean isHiddenFile = file.contains("/.");

		if (category == FileCategory2.IMAGE
		    || category == FileCategory2.AUDIO
		    || category == FileCategory2.VIDEO) {
			return !isHiddenFile;
		}
		return this.showHiddenFiles || !isHiddenFile;
	}    
    
	public final void renameFile(String oldPath, String newPath)
	{
		// Either path null makes the call a no-op, with no thread or service started.
		if (oldPath == null || newPath == null) {
			return;
		}

		this.showHiddenFiles = CommonConfigPrefs.getInstance().getBoolean("need_to_show_hidden_files", Boolean.valueOf(false));
		this.filterCategoryEnabled3 = CommonConfigPrefs.getInstance().getBoolean("is_checked_filter_category_option", Boolean.valueOf(true));

		// The constructor takes the new path before the old one; the thread runs in the
		// background, so the service below starts without waiting for the record updates.
		new RenameThread(this,newPath,oldPath).start();        

		Intent startRenameServiceIntent = new Intent(QihooApplication.getAppContext(), FileRenameService.class);
		// Each extra carries a single path string under the list-named key.
		startRenameServiceIntent.putExtra(fileNameListKey, oldPath);
		startRenameServiceIntent.putExtra(newFileNameListKey, newPath);
		QihooApplication.getAppContext().startService(startRenameServiceIntent);
	}    
}
