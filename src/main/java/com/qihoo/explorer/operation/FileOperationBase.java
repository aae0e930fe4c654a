/*
 * Shared state and filters for the file operation helpers: each instance takes the default scan
 * databases and reads the category-filter preference once. getCategoryPaths hands out the shared
 * per-category path lists kept in BrowseCategoryFragment, getFileCategory maps a path's extension
 * to its category record, and shouldIncludeFile and shouldScanFile decide whether a path belongs
 * in the lists at all. Subclasses call these static helpers from their copy, delete, move and
 * rename code.
 */
package com.qihoo.explorer.operation;

import android.text.TextUtils;

import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.database.ScanLastDatabase;
import com.qihoo.explorer.database.ScanNewDatabase;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MimeTypes;
import com.qihoo.explorer.util.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileOperationBase {
	/**
	 * Intent extra names under which FileRenameHelper passes the old and new paths to
	 * FileRenameService.
	 */
	public static String fileNameListKey = "file_name_list";
	public static String newFileNameListKey = "new_file_name_list";

    protected ScanNewDatabase fileManager = ScanNewDatabase.defaultDbName();
    protected ScanLastDatabase scanManager = ScanLastDatabase.defaultDbName();
	/**
	 * Read once when the helper is built, defaulting to on; later preference changes aren't seen
	 * by this instance.
	 */
	protected boolean filterCategoryEnabled = CommonConfigPrefs.getInstance().getBoolean("is_checked_filter_category_option", Boolean.valueOf(true));
	
    protected FileOperationBase() {
        super();
    }

	/**
	 * A null category gets a new list stored nowhere, so callers' changes to it are discarded; any
	 * other category gets the list held in selectedPathsByCategory, created empty on first use, so
	 * adds and removes change shared state.
	 */
	protected static List<String> getCategoryPaths(FileCategory2 category) {
                List<String> selectedPaths = null;

                if (category == null) {
                    selectedPaths = new ArrayList<String>();
                } else {
                    if (!BrowseCategoryFragment.selectedPathsByCategory.containsKey(category)) {
                        List<String> value = new ArrayList<String>();
                        BrowseCategoryFragment.selectedPathsByCategory.put(category, value);
                    }

                    selectedPaths = BrowseCategoryFragment.selectedPathsByCategory.get(category);
                }

                return selectedPaths;
        }

	private static void refreshViews() {
            BrowseBaseFragment.refreshStoragePaths();
        }

        private static boolean isDifferentFile(final String oldFileName, final String newFileName) {
            boolean returnValue = true;

            if (TextUtils.isEmpty(oldFileName) || TextUtils.isEmpty(newFileName)) {
                returnValue = true;
            } else {
                final File oldFile = new File(oldFileName);
                final File newFile = new File(newFileName);
                if (oldFile.exists() && newFile.exists()) {
                    if (!oldFile.getName().equals(newFile.getName())) {
                        returnValue = true;
                    } else if (oldFile.length() != newFile.length()) {
                        returnValue = true;
                    } else {
                        returnValue = false;
                    }
                } else {
                        returnValue = true;
                }
            }

            return returnValue;
      }

	/**
	 * With the filter on, empty files, images up to 20480 bytes and audio or video up to 51200
	 * bytes are rejected; example: a 30000-byte image passes, a 40000-byte song doesn't. With it
	 * off, image, audio and video files pass whatever their size, and a path with no extension is
	 * rejected either way.
	 */
	protected static boolean shouldScanFile(String fileName, boolean shouldScan) {
            String type = FileUtils.extractExtension(fileName);

            if (type == null) {
                return false;
            }


            File file = new File(fileName);

            if (shouldScan && file.length() == 0) {
                return false;
            }

            FileCategory2 category = MimeTypes.getCategory(type);

            if (category == FileCategory2.IMAGE) {
                if (shouldScan && file.length() <= 20 * 1024) {
                    return false;
                }
                return true;
            } else if (category == FileCategory2.AUDIO) {
                if (shouldScan && file.length() <= 50 * 1024) {
                    return false;
                }
                return true;
            } else if (category == FileCategory2.VIDEO) {
                if (shouldScan && file.length() <= 50 * 1024) {
                    return false;
                }
                return true;
            } else {
                // Other types are judged by folder depth: the first storage volume whose path
                // appears anywhere in the parent is cut off, keeping its last character. Example
                // with a volume path /sdcard/ and parent /sdcard/a/b/: the rest, /a/b/, splits
                // into three parts, under 10, so it passes; nine or more folders below the volume
                // fail.
                String parent = file.getParent() + File.separator;

                for (StorageVolume si : BrowseCategoryFragment.storageVolumes) {
                    if (parent.indexOf(si.path) >= 0) {
                        parent = parent.substring(si.path.length() - 1, parent.length());
                        break;
                    }
                }

                if (parent != null && parent.split("/").length < 10) {
                    return true;
                }
            }

            return false;
     }

	/**
	 * Returns null for a path with no extension, an OTHER type, or a category missing from
	 * categoryInfoMap.
	 */
	protected static FileCategory getFileCategory(String filename) {
            FileCategory fc = null;

            String ext = FileUtils.extractExtension(filename);
            if (ext != null) {
                FileCategory2 category = MimeTypes.getCategory(ext);

                if (category != FileCategory2.OTHER) {
                    fc = BrowseCategoryFragment.categoryInfoMap.get(category);
                }
            }

            return fc;
    }	

	/**
	 * A path counts as hidden when any component starts with a dot, since it then contains /.;
	 * example: /sdcard/.thumbs/a.jpg. Hidden image, audio and video paths are excluded whatever
	 * the setting; other hidden paths are excluded only when showHiddenFiles is false.
	 */
	protected static boolean shouldIncludeFile(String filename, boolean showHiddenFiles) {
        String type = FileUtils.extractExtension(filename);

        final FileCategory2 category = MimeTypes.getCategory(type);
        boolean isHiddenFile = filename.contains("/.");

        if (category != FileCategory2.IMAGE && category != FileCategory2.AUDIO && category != FileCategory2.VIDEO) {
            return ((showHiddenFiles || !isHiddenFile) ? true : false);
        } else {
            return (!isHiddenFile);
            }
        }
    
    
}
