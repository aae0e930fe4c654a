/*
 * Shared filtering and bookkeeping for the copy, delete and move helpers. Static checks decide
 * whether a path belongs in a media category, map a path's extension to its FileCategory, and hand
 * out the per-category path list kept in BrowseCategoryFragment.selectedPathsByCategory. The
 * constructor takes both scan databases and reads the category filter preference once, so
 * subclasses see that value as it stood when they were built. The copy and move helpers run
 * isShowableFile and isValidFile before adding a path and use getFileCategory to find where it
 * goes.
 */
package com.qihoo.explorer.extra;

import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.database.ScanLastDatabase;
import com.qihoo.explorer.database.ScanNewDatabase;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileTypeResolver;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseFileHelper
{

    /**
     * Preference key names; both are assigned in the static initializer at the end of the class.
     */
    public static String newFileNameKey;
    public static String fileNameKey;
    /**
     * Snapshot of the filter preference, default true, taken at construction. Code that reads this
     * field does not see later changes, unlike FileCopyHelper, which rereads the preference on
     * every call.
     */
    protected boolean filterCategoryOption;
    protected ScanLastDatabase settings;
    protected ScanNewDatabase fileManager;

    protected BaseFileHelper()
    {
        fileManager = ScanNewDatabase.defaultDbName();
        settings = ScanLastDatabase.defaultDbName();
        filterCategoryOption = CommonPreferences.getInstance().getBoolean(
                "is_checked_filter_category_option", Boolean.valueOf(true));
    }

    /**
     * Returns the live list stored for the category, creating and storing an empty one on first
     * use, so callers' additions and removals change the shared map directly. A null category gets
     * a fresh list that is not stored, so changes to it are lost.
     */
    protected static List<String> getCategoryFileList(FileCategory2 category)
    {
        if(category != null)
        {
            if (!BrowseCategoryFragment.selectedPathsByCategory.containsKey(category))
            {
                List paths = new ArrayList();
                BrowseCategoryFragment.selectedPathsByCategory.put(category, paths);
            }
            return BrowseCategoryFragment.selectedPathsByCategory.get(category);
            
        } else
        {
            return new ArrayList();
        }
    }

    private static void refreshViews()
    {
        BrowseBaseFragment.refreshStoragePaths();
    }

    /**
     * Decides whether a path counts for its category, and rejects any path with no extension. With
     * filtering on, a zero-length file is rejected, images must exceed 20480 bytes (20 KiB) and
     * audio or video must exceed 51200 bytes (50 KiB). With filtering off these size checks are
     * skipped. Every other category is judged only by folder depth, whether or not filtering is
     * on.
     */
    protected static boolean isValidFile(String file, boolean shouldFiltering)
    {
        boolean flag = false;
        
        String ext = FileUtils.extractExtension(file);
        if(ext != null)
        {
            File f = new File(file);
            if ((!shouldFiltering) || (f.length() != 0L))
            {
                FileCategory2 category = FileTypeResolver.getCategory(ext);
                if (category == FileCategory2.IMAGE)
                {
                    flag = (!shouldFiltering) || (f.length() > 20480L);
                }
                else if (category == FileCategory2.AUDIO)
                {
                    flag = (!shouldFiltering) || (f.length() > 51200L);
                }
                else if (category == FileCategory2.VIDEO)
                {
                    flag = (!shouldFiltering) || (f.length() > 51200L);
                }
                else
                {
                    // other files count only when nested less than 10 levels below their storage root
                    String parentPath = new StringBuilder(
                            String.valueOf(f.getParent())).append(File.separator)
                            .toString();
                    
                    // The first volume whose path occurs anywhere in the parent path wins, and the
                    // parent is cut from one character before the end of that volume path.
                    // Example: parent "/mnt/sd/a/b/" with volume path "/mnt/sd/" (8 chars) becomes
                    // "/a/b/". If no volume matches, the whole parent path is counted.
                    for (StorageVolume volume : BrowseCategoryFragment.storageVolumes)
                    {
                        if (parentPath.indexOf(volume.path) >= 0)
                        {
                            parentPath = parentPath.substring(volume.path.length() - 1,
                                    parentPath.length());
                            break;
                        }
                    }
                    // split drops trailing empty strings, so "/a/b/" yields ["", "a", "b"], length
                    // 3, and passes. Nine folder names below the cut point give length 10 and are
                    // rejected.
                    if (parentPath != null && parentPath.split("/").length < 10)
                    {
                        flag = true;
                    } else
                    {
                        flag = false;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Maps a path to its FileCategory through the extension. It returns null when there is no
     * extension or the type resolves to OTHER, and otherwise the entry in
     * BrowseCategoryFragment.categoryInfoMap, which is null if the map holds none for that type.
     */
    protected static FileCategory getFileCategory(String path)
    {
        FileCategory2 c = null;
        FileCategory category;
         
        String ext = FileUtils.extractExtension(path);
        if(ext == null)
        {
            category = null;
        } else
        {
            c = FileTypeResolver.getCategory(ext);
            if(c == FileCategory2.OTHER)
            {
                category = null;
            } else
            {
                category = BrowseCategoryFragment.categoryInfoMap.get(c);
            }
        }
        return category;
    }

    /**
     * A path counts as hidden when any segment, including the file name, starts with a dot,
     * detected by "/.". Image, audio and video paths in such a place are never shown, even when
     * showHidden is true; other types are hidden there only when showHidden is false. Example:
     * "/sdcard/.cache/a.jpg" returns false, while a non-media file in the same folder returns true
     * with showHidden on.
     */
    protected static boolean isShowableFile(String path, boolean showHidden)
    {
        boolean flag;

        FileCategory2 category = FileTypeResolver.getCategory(FileUtils.extractExtension(path));
        boolean inHiddenPath;
        if(path.contains("/."))
        {
            inHiddenPath = true;
        } else
        {
            inHiddenPath = false;
        }

        if(category == FileCategory2.IMAGE || category == FileCategory2.AUDIO
                || category == FileCategory2.VIDEO)
        {
            if(inHiddenPath == false)
            {
                flag = true;
            } else
            {
                flag = false;
            }
        } else
        if(!showHidden && inHiddenPath)
        {
            flag = false;
        } else
        {
            flag = true;
        }
        return flag;
    }

    static 
    {
        fileNameKey = "file_name_list";
        newFileNameKey = "new_file_name_list";
    }
}
