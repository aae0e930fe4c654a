/*
 * Static handlers for menu commands whose behaviour depends on MainActivity.currentTab: refresh,
 * show style, sort, search, settings and creating files or folders. Most handlers first run
 * tab-specific guards that show a toast and stop early. They then read the browsing fragments'
 * static current path or category and open a dialog, start an activity or update the fragments.
 * Dialogs hand the typed name or chosen item to this package's callback classes. Several paths
 * cast the context to MainActivity, so callers pass that activity.
 */
package com.qihoo.explorer.util;

import android.content.Context;
import android.content.Intent;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.R;
import com.qihoo.explorer.SearchActivity;
import com.qihoo.explorer.SettingActivity;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.fragment.BrowseCloudFragment;
import com.qihoo.explorer.fragment.BrowseDirFragment;
import com.qihoo.explorer.model.FileShowStyle;
import com.qihoo.explorer.view.ListDialog;
import com.qihoo.explorer.view.FileType;
import com.qihoo.explorer.view.CreateFileDialog;
import com.qihoo.explorer.view.SortDialog;

import java.io.File;

public final class MenuActions {

    /**
     * Category starts a background rescan unless the scan flag is still false. Dir reloads its
     * view, and Cloud reloads only for a logged-in user. Any other tab does nothing.
     */
    public static void refresh(Context context) {
        if (MainActivity.currentTab == NavigationMode.Category) {
            // CategoryRefreshTask sets this false when it starts, so a repeated request gets the
            // wait toast rather than a second task.
            if (!BrowseCategoryFragment.scanFinished) {
                AndroidUtils.showToast(context, R.string.menu_category_refresh_wait_completed);
            } else {
                AndroidUtils.showToast(context, R.string.menu_category_refresh_started);
                // The reset, broadcast and service binding run on a new thread, so the menu
                // handler returns at once.
                new Thread(new CategoryRefreshTask()).start();
            }
        } else if (MainActivity.currentTab == NavigationMode.Dir) {
            ((MainActivity) context).dirFragment.refreshCurrentView();
        } else if (MainActivity.currentTab == NavigationMode.Cloud) {
            if (!UserHelper.isLoggedIn()) {
                AndroidUtils.showToast(context, R.string.yunpan_not_login_tip);
            } else {
                ((MainActivity) context).cloudFragment.refreshCurrentView();
            }
        }
    }

    /**
     * A rejected case toasts and leaves the current style unchanged.
     */
    private static void applyShowStyle(Context context, FileShowStyle.Type style) {
        if (MainActivity.currentTab == NavigationMode.Category) {
            FileCategory2 currentCategory = BrowseCategoryFragment.currentCategory;
            // With no category open there is no list to restyle.
            if (currentCategory == null) {
                AndroidUtils.showToast(context, R.string.tip_cant_change_show_style);
                return;
            }
            //image and video not select style
            if (currentCategory == FileCategory2.IMAGE || currentCategory == FileCategory2.VIDEO) {
                AndroidUtils.showToast(context, R.string.tip_cant_change_show_style);
                return;
            }
        }

        if (MainActivity.currentTab == NavigationMode.Dir) {
            String curPath = BrowseDirFragment.currentPath;
            // Only the myPhoneLabel2 path is refused; any other directory path passes.
            if (AppConstants.myPhoneLabel2.equals(curPath)) {
                AndroidUtils.showToast(context, R.string.tip_cant_change_show_style);
                return;
            }
        }

        if (MainActivity.currentTab == NavigationMode.Cloud) {
            if (!UserHelper.isLoggedIn()) {
                AndroidUtils.showToast(context, R.string.tip_cant_change_show_style);
                return;
            }
        }

        // Per-tab preparation runs before the style changes: the directory fragment unregisters
        // its media receiver and the cloud fragment is told a change is coming.
        if (MainActivity.currentTab == NavigationMode.Dir) {
            ((MainActivity) context).dirFragment.unregisterMediaReceiver();
        } else if (MainActivity.currentTab == NavigationMode.Cloud) {
            ((MainActivity) context).cloudFragment.prepareShowStyleChange();
        }

        // The redraw below happens only when the context is a MainActivity.
        FileShowStyle.setCurShowStyle(style);

        if (context instanceof MainActivity) {
            ((MainActivity) context).refreshAllTabs();
        }
    }

    /**
     * The request code is 0, so the result returns to MainActivity.onActivityResult.
     */
    private static void openSearch(Context context) {
        Intent it = new Intent(context, SearchActivity.class);
        ((MainActivity) context).startActivityForResult(it, 0);
    }

    /**
     * Returns false with a toast when the Dir tab has no mounted SD card, an unwritable current
     * directory or a zip path. Otherwise it returns true once the chooser is shown. Other tabs
     * skip these checks.
     */
    public static boolean showNewNodeDialog(Context context) {
        if (MainActivity.currentTab == NavigationMode.Dir) {
            if (!SdCardUtils.isMounted()) {
                AndroidUtils.showToast(context, R.string.no_sdcard_cant_op);
                return false;
            }
        }

        if (MainActivity.currentTab == NavigationMode.Dir) {
            if (!SdCardUtils.isMounted()) {
                AndroidUtils.showToast(context, R.string.no_sdcard_cant_op);
                return false;
            }

            final String curPath = BrowseDirFragment.currentPath;
            File curFile = new File(curPath);
            // canWrite is also false for a path that no longer exists, so a deleted current
            // directory is refused.
            if (!curFile.canWrite()) {
                AndroidUtils.showToast(context, R.string.cur_dir_cant_write);
                return false;
            }

            if (ArchiveUtils.isZipPath(curPath, true)) {
                AndroidUtils.showToast(context, R.string.zip_cant_new_folder);
                return false;
            }
        }

        //show the choose dialog
        String newNodeName = context.getString(R.string.text_file);
        String newFolderName = context.getString(R.string.folder);
        // The folder comes first in both this label array and the icon array below, and the text
        // file second.
        String[] names = new String[] {newFolderName, newNodeName };
        // The listener gets both labels so it can tell the chosen item by comparing text.
        ListDialog dialog = new ListDialog(context, context.getString(R.string.dialog_new_node), names,
                new Integer[] { R.drawable.folder, R.drawable.txt }, new NewNodeChoiceListener(newFolderName, context, newNodeName))
                .setTitle(context.getString(R.string.dialog_new_node));
        dialog.setOnCancelListener(new NewNodeCancelListener());
        dialog.show();
        return true;
    }

    /**
     * The Category tab is refused outright. Dir needs a mounted, writable, non-zip current path,
     * and Cloud needs a logged-in user.
     */
    public static void createFolder(Context context) {
        if (MainActivity.currentTab == NavigationMode.Category) {
            AndroidUtils.showToast(context, R.string.create_notify);
            return;
        }

        if (MainActivity.currentTab == NavigationMode.Dir) {
            if (!SdCardUtils.isMounted()) {
                AndroidUtils.showToast(context, R.string.no_sdcard_cant_op);
                return;
            }

            final String curPath = BrowseDirFragment.currentPath;
            File curFile = new File(curPath);
            if (!curFile.canWrite()) {
                AndroidUtils.showToast(context, R.string.cur_dir_cant_write);
                return;
            }

            if (ArchiveUtils.isZipPath(curPath, true)) {
                AndroidUtils.showToast(context, R.string.zip_cant_new_folder);
                return;
            }
        }

        if (MainActivity.currentTab == NavigationMode.Cloud) {
            if (!UserHelper.isLoggedIn()) {
                AndroidUtils.showToast(context, R.string.yunpan_not_login_tip);
                return;
            }
        }

        // On the Cloud tab the name is resolved against the cloud fragment's path; every other tab
        // uses the directory path.
        final String curFilePath = (MainActivity.currentTab == NavigationMode.Cloud) ? BrowseCloudFragment.currentPath : BrowseDirFragment.currentPath;
        CreateFileDialog dialog = new CreateFileDialog(context, FileType.FOLDER, MainActivity.currentTab,
                curFilePath, new CreateFolderCallback(context));
        dialog.setOnCancelListener(new NewFolderCancelListener());
        dialog.setTitle(context.getString(R.string.input_new_folder_name)).show();
    }

    /**
     * Applies only the Dir-tab mount and write checks before opening the new-file name dialog.
     */
    private static void createFile(Context context) {
        if (MainActivity.currentTab == NavigationMode.Dir) {
            if (!SdCardUtils.isMounted()) {
                AndroidUtils.showToast(context, R.string.no_sdcard_cant_op);
                return;
            }
        }

        if (MainActivity.currentTab == NavigationMode.Dir) {
            File parentFolder = new File(BrowseDirFragment.currentPath);
            if (!parentFolder.canWrite()) {
                AndroidUtils.showToast(context, R.string.cur_dir_cant_write);
                return;
            }
        }

        // The mode is fixed to Dir and the path to the directory fragment's, whatever tab is
        // current.
        CreateFileDialog dialog = new CreateFileDialog(context, FileType.FILE, NavigationMode.Dir,
                BrowseDirFragment.currentPath, new CreateFileCallback(context));
        dialog.setOnCancelListener(new NewFileCancelListener());
        dialog.setTitle(context.getString(R.string.input_new_file_name)).show();
    }

    /**
     * Returns false with a toast when the Category tab has no open category, the Dir tab is at the
     * myPhoneLabel2 path or the Cloud tab has no logged-in user. Unlike the show style, image and
     * video categories pass.
     */
    public static boolean showSortDialog(Context context) {
        if (MainActivity.currentTab == NavigationMode.Category) {
            if (BrowseCategoryFragment.currentCategory == null) {
                AndroidUtils.showToast(context, R.string.tip_cant_change_sort_style);
                return false;
            }
        }

        if (MainActivity.currentTab == NavigationMode.Dir) {
            String curPath = BrowseDirFragment.currentPath;
            if (AppConstants.myPhoneLabel2.equals(curPath)) {
                AndroidUtils.showToast(context, R.string.tip_cant_change_sort_style);
                return false;
            }
        }

        if (MainActivity.currentTab == NavigationMode.Cloud) {
            if (!UserHelper.isLoggedIn()) {
                AndroidUtils.showToast(context, R.string.tip_cant_change_sort_style);
                return false;
            }
        }

        SortDialog dialog = new SortDialog(context);
        dialog.setOnCancelListener(new SortCancelListener());
        dialog.show();
        return true;
    }

    /**
     * Starts SettingActivity with no tab checks and no result expected.
     */
    public static void openSettings(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * Both show-style entry points go through the same guards in applyShowStyle.
     */
    public static void setListStyle(Context context) {
        applyShowStyle(context, FileShowStyle.Type.List);
    }

    public static void setBigGridStyle(Context context) {
        applyShowStyle(context, FileShowStyle.Type.BigGrid);
    }
}
