/*
 * Brings the app's records in line after files have been moved. For each accepted source and
 * target pair, any copy left at the source is deleted, the old path leaves its category record,
 * path list, image indexes and media store, and the new path is registered much as FileCopyHelper
 * registers a copy. Each pair is also passed to addAlbum, and old image folders are queued in
 * mediaPaths. refreshBrowser commits the album pairs, notifies the list and evicts the queued
 * folders, so it goes after a batch of moveFile or moveFiles calls.
 */
package com.qihoo.explorer.operation;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.explorer.constants.CommonConfigPrefs;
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
import java.util.List;

/**
 * Acts on a move only when source and target look like the same file, or (moveFiles) when the
 * source was renamed to the target. The leftover source is then deleted and the indexes move to
 * the new path.
 */
public final class FileMoveHelper extends FileOperationBase
{
    /**
     * Tag for the log line written when inserting a new path into the media store fails.
     */
    public final String logTag = "FileMoveHelper";
	/**
	 * Parent folders of moved images, taken from the old path, each at most once; drained and
	 * cleared by refreshBrowser.
	 */
	private List<String> mediaPaths = new ArrayList<String>();

    //========================================================
    // 刷新浏览器数据
    //========================================================
    public final void refreshBrowser()
    {
        // Commits list changes first: moved rows, then the found files (a row the file observer
        // already dropped is not there to move). Each queued folder is then refreshed once,
        // however many files moved out of it.
        fileManager.flushAlbums();
        fileManager.notifyChanged();

		//------------------------------------------
		// 更新影像索引信息
		//------------------------------------------
		if (mediaPaths != null && !mediaPaths.isEmpty()) {
			// Only the queued folders are evicted here; the full image cache is cleared in
			// moveFile and moveFiles for images that pass the filters at their new path.
			for (String mediaPath : mediaPaths) {
				MediaFileUtils.evictCache(mediaPath);
			}
			mediaPaths.clear();
		}
		
		MediaFileUtils.sendRefreshBroadcast();        
        BrowseBaseFragment.refreshStoragePaths();
    }

    //========================================================
    // 将新的扫描文件放入列表
    //========================================================
	public final void moveFile(final String oldFileName, final String newFileName)
    {
        // A pair is accepted only when both names are non-empty, both files exist and their file
        // names and lengths match; example: /a/x.jpg to /b/x.jpg at 1000 bytes each is accepted,
        // /a/x.jpg to /b/y.jpg is not. A source that is already gone makes moveFile do nothing,
        // unlike moveFiles.
        boolean differentFile = false;

		//----------------------------------------------
        // 检测源文件与目标文件是否一样，不一样则退出
		//----------------------------------------------
        if (TextUtils.isEmpty(oldFileName) || TextUtils.isEmpty(newFileName)) {
            differentFile = true;
        } else {
            final File oldFile = new File(oldFileName);
            final File newFile = new File(newFileName);
            
            if (oldFile.exists() && newFile.exists()) {
                if (!oldFile.getName().equals(newFile.getName())) {
                    differentFile = true;
                } else if (oldFile.length() != newFile.length()) {
                    differentFile = true;
                } else {
                    differentFile = false;
                }
            } else {
                    differentFile = true;
            }
        }

        if (!differentFile) {
            // Both files existed when checked, so this removes the source copy that matches the
            // target in name and size.
            File file = new File(oldFileName);
            if (file.exists()) {                
                file.delete();
			}

			// Recreated if null so folders can still be queued.
			if (mediaPaths == null) {
				mediaPaths = new ArrayList<String>();
			}

			//-----------------------------------------
            // 获取文件分类信息
			//-----------------------------------------
            final FileCategory fileCategory = getFileCategory(oldFileName);

			if (fileCategory != null) {
				// The pair is recorded before the list changes; refreshBrowser commits it through
				// flushAlbums.
				fileManager.addAlbum(oldFileName, newFileName);
				fileCategory.deleteFileItemByPath(oldFileName);
				
				final FileCategory2 category = fileCategory.getCategory();
				final List<String> mediaPath = getCategoryPaths(category);

				if (mediaPath != null && mediaPath.contains(oldFileName)) {
					mediaPath.remove(oldFileName);
				}

				// For an old image, its folder is queued for eviction and the old path's entries
				// in three index kinds are dropped.
				if (FileCategory2.IMAGE == category) {
					String imageDirectory = FileUtils.getParentDirectory(oldFileName);
                        if (!mediaPaths.contains(imageDirectory)) {
                            mediaPaths.add(imageDirectory);
                        }

						MediaIndexer.deleteIndex(oldFileName, 0);
						MediaIndexer.deleteIndex(oldFileName, 3);
						MediaIndexer.deleteIndex(oldFileName, 1);
					}

				// Only image, audio and video paths are deleted from the media store.
				if (FileCategory2.IMAGE == category
					|| FileCategory2.AUDIO == category
					|| FileCategory2.VIDEO == category) {
                            FileUtils.deleteMediaRecord(oldFileName);
                        }

                    // The hidden-file setting is read fresh for each move, while the scan filter
                    // uses filterCategoryEnabled as read when this helper was built.
                    final boolean showHiddenFiles = CommonConfigPrefs.getInstance().getBoolean("need_to_show_hidden_files", Boolean.valueOf(false));
                    if (shouldIncludeFile(newFileName, showHiddenFiles)) {
                        if (shouldScanFile(newFileName, filterCategoryEnabled)) {
                            // Adds and reports the new item only if the category lacks that path.
                            if (!fileCategory.findFileItemsByPath(newFileName)) {
                                final File newFile = new File(newFileName);
                                final FileItem addFileItem = new FileItem(newFile);
                                fileCategory.addFileItems(addFileItem);
                                fileManager.onFileFound(new ScanFileItem(newFile));
                            }

                            if (mediaPath != null && !mediaPath.contains(newFileName)) {
                                mediaPath.add(newFileName);
                            }

                            // A new image's folder gets the same handling as in FileCopyHelper:
                            // cache eviction, a full image-cache clear and selection.
                            if (FileCategory2.IMAGE == category) {
                                String imageDirectory = FileUtils.getParentDirectory(newFileName);
                                MediaFileUtils.evictCache(imageDirectory);
                                MediaFileUtils.clearImageCache();

                                if (!BrowseCategoryFragment.selectedImagePaths.contains(imageDirectory)) {
                                    BrowseCategoryFragment.selectedImagePaths.add(imageDirectory);
                                }
                            }

                            // A failed media insert is logged and swallowed, so the list updates
                            // above stay and the call returns normally.
                            try {
                                FileUtils.insertMediaRecord(newFileName);
                            } catch (Exception e) {
                                Log.e(logTag, "FileUtils.insertToMedia:", e);
                            }
                        }
                    }
                }
            }
        }
        
    //========================================================
    // 将新的扫描文件放入列表
    //========================================================
    public final void moveFiles(final List<String> oldFileNameList, final List<String> newFileNameList)
    {
        // Null lists, empty lists or lists of unequal size make the whole batch a no-op; otherwise
        // old and new paths are paired by index.
        if (oldFileNameList == null || newFileNameList == null) {
            return;
        }

        int oldSize = oldFileNameList.size();
        int newSize = newFileNameList.size();

        if (oldSize == 0 || newSize == 0 || oldSize != newSize) {
            return;
        }

        for (int i = 0; i < newSize; i++) {
        	String oldFileName = oldFileNameList.get(i);
        	String newFileName = newFileNameList.get(i);
            boolean differentFile = false;

            if (TextUtils.isEmpty(oldFileName) || TextUtils.isEmpty(newFileName)) {
                differentFile = true;
			} else {
				final File oldFile = new File(oldFileName);
				final File newFile = new File(newFileName);
				// Cases: both present with the same name and length is accepted; source gone with
				// the target present is accepted; a missing target is skipped whether or not the
				// source exists.
				if (oldFile.exists() && newFile.exists()) {
					if (!oldFile.getName().equals(newFile.getName())) {
						differentFile = true;
					} else if (oldFile.length() != newFile.length()) {
						differentFile = true;
					} else {
						differentFile = false;
					}
				} else {
						// A source already gone with its target there was moved by a rename.
						differentFile = oldFile.exists() || !newFile.exists();
				}
			}

			// Each pair follows moveFile's rule, and a renamed pair counts as moved too. Pairs that
			// don't match are skipped individually.
			if (!differentFile) {
                // In the rename case the source no longer exists, so only the record updates below
                // run.
                File file = new File(oldFileName);
                if (file.exists()) {                
                    file.delete();
                }

                if (mediaPaths == null) {
                    mediaPaths = new ArrayList<String>();
                }

				//-----------------------------------------
                // 获取文件分类信息
				//-----------------------------------------
                final FileCategory fileCategory = getFileCategory(oldFileName);
                // As in moveFile, the old path's category is used for both sides, so a rename that
                // changes the extension still registers the new path under the old category.
                if (fileCategory != null) {
                    fileManager.addAlbum(oldFileName, newFileName);
                    fileCategory.deleteFileItemByPath(oldFileName);
                    
                    final FileCategory2 category = fileCategory.getCategory();
                    final List<String> mediaPath = getCategoryPaths(category);

                    if (mediaPath != null && mediaPath.contains(oldFileName)) {
                        mediaPath.remove(oldFileName);
                    }

					if (FileCategory2.IMAGE == category) {
                        String imageDirectory = FileUtils.getParentDirectory(oldFileName);
                            if (!mediaPaths.contains(imageDirectory)) {
                                mediaPaths.add(imageDirectory);
                            }

                            MediaIndexer.deleteIndex(oldFileName, 0);
                            MediaIndexer.deleteIndex(oldFileName, 3);
                            MediaIndexer.deleteIndex(oldFileName, 1);
                        }
                        
                    if (FileCategory2.IMAGE == category
                        || FileCategory2.AUDIO == category
                        || FileCategory2.VIDEO == category) {
                        FileUtils.deleteMediaRecord(oldFileName);
                    }

                    // Reading the hidden setting per pair means a change during the batch applies
                    // to the later pairs.
                    final boolean showHiddenFiles = CommonConfigPrefs.getInstance().getBoolean("need_to_show_hidden_files", Boolean.valueOf(false));
						if (shouldIncludeFile(newFileName, showHiddenFiles)) {
							if (shouldScanFile(newFileName, filterCategoryEnabled)) {
								if (!fileCategory.findFileItemsByPath(newFileName)) {
									final File newFile = new File(newFileName);
									final FileItem addFileItem = new FileItem(newFile);
									fileCategory.addFileItems(addFileItem);
									fileManager.onFileFound(new ScanFileItem(newFile));
								}

								if (mediaPath != null && !mediaPath.contains(newFileName)) {
									mediaPath.add(newFileName);
								}

								if (FileCategory2.IMAGE == category) {
									String imageDirectory = FileUtils.getParentDirectory(newFileName);
									MediaFileUtils.evictCache(imageDirectory);
									MediaFileUtils.clearImageCache();

									if (!BrowseCategoryFragment.selectedImagePaths.contains(imageDirectory)) {
										BrowseCategoryFragment.selectedImagePaths.add(imageDirectory);
									}
								}

								// Catching here keeps one failed insert from stopping the
								// remaining pairs.
								try {
									FileUtils.insertMediaRecord(newFileName);
								} catch (Exception e) {
									Log.e(logTag, "FileUtils.insertToMedia:", e);
								}

							}
						}
					}
				}
			}
    }
        
}
