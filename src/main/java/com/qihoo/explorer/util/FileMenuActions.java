/*
 * Static handlers for the file browser's menu commands, each branching on MainActivity.currentTab
 * between the category, directory and cloud views. The class keeps no state of its own; it reads
 * static fields of the browsing fragments (current path, current category, scan flags) and the
 * login state, then either shows a toast and stops, or opens a dialog or reloads a view. The new
 * file and new folder dialogs pass the typed name to callback classes, which read the directory
 * path again when the name arrives. Callers that need to know whether a dialog opened use the
 * boolean results.
 */
package com.qihoo.explorer.util;

import android.content.Context;
import android.content.Intent;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.R;
import com.qihoo.explorer.SearchActivity;
import com.qihoo.explorer.SettingActivity;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.fragment.BrowseCloudFragment;
import com.qihoo.explorer.fragment.BrowseDirFragment;
import com.qihoo.explorer.model.FileShowStyle;
import com.qihoo.explorer.view.CreateFileDialog;
import com.qihoo.explorer.view.FileType;
import com.qihoo.explorer.view.ListDialog;
import com.qihoo.explorer.view.SortDialog;

import java.io.File;

public final class FileMenuActions {

	/**
	 * A category refresh starts only after a previous scan has completed, and it runs on a new
	 * thread. The Dir and Cloud branches cast context to MainActivity, so any other context there
	 * throws ClassCastException.
	 */
	public static void refresh(Context context) {
		if (MainActivity.currentTab == NavigationMode.Category) {
			if (BrowseCategoryFragment.categoryScanned) {
				AndroidUtils.showToast(context,R.string.menu_category_refresh_started);
				new Thread(new CategoryResetTask()).start();
			} else {
				AndroidUtils.showToast(context,R.string.menu_category_refresh_wait_completed);
			}
		} else if (MainActivity.currentTab == NavigationMode.Dir) {
			((MainActivity) context).dirFragment.refreshCurrentView();
		} else if (MainActivity.currentTab == NavigationMode.Cloud){
			if (UserHelper.isLoggedIn()) {
				((MainActivity) context).cloudFragment.getOperationType();
			}else {
				AndroidUtils.showToast(context,R.string.yunpan_not_login_tip);
			}
		}
	}

	/**
	 * Checks that the current view allows a style change, prepares the active fragment, stores the
	 * new style and reloads the tab. For example, in the Category tab with IMAGE selected it only
	 * shows a toast and changes nothing.
	 */
	private static void setShowStyle(Context context, FileShowStyle.Type type) {

		if (MainActivity.currentTab == NavigationMode.Category) {
			if (BrowseCategoryFragment.currentCategory == null
					|| BrowseCategoryFragment.currentCategory == CategoryType.IMAGE
					|| BrowseCategoryFragment.currentCategory == CategoryType.VIDEO) {
				AndroidUtils.showToast(context, R.string.tip_cant_change_show_style);
				return;
			}
		} else if (MainActivity.currentTab == NavigationMode.Dir) {
			// the virtual phone root has a fixed layout
			if ("我的手机/".equals(BrowseDirFragment.currentPath)) {
				AndroidUtils.showToast(context,R.string.tip_cant_change_show_style);
				return;
			}
		} else if (MainActivity.currentTab == NavigationMode.Cloud) {
			if (!UserHelper.isLoggedIn()) {
				AndroidUtils.showToast(context,R.string.tip_cant_change_show_style);
				return;
			}
		}

		// This preparation runs before the style is stored and the tab reloaded, and it casts
		// context without checking it, unlike the guarded reload below.
		if (MainActivity.currentTab == NavigationMode.Dir) {
			((MainActivity) context).dirFragment.unregisterMediaReceiver();
		} else if (MainActivity.currentTab == NavigationMode.Cloud)
			((MainActivity) context).cloudFragment.handleBackState();

		FileShowStyle.setCurShowStyle(type);

		// The reload is skipped when context is not a MainActivity; the stored style is still
		// kept.
		if (context instanceof MainActivity)
			((MainActivity) context).reloadCurrentTab();
	}

	/**
	 * In the Dir tab, returns false after a toast if no card is mounted, the current path is not
	 * writable, or the path is inside an archive. Otherwise it shows a two-item choice of folder
	 * or text file and returns true. Other tabs skip all of these checks.
	 */
	public static boolean showNewNodeDialog(Context context) {
		if (MainActivity.currentTab == NavigationMode.Dir && !SdCardUtils.isMounted()) {
			AndroidUtils.showToast(context,R.string.no_sdcard_cant_op);
			return false;
		}

		if (MainActivity.currentTab == NavigationMode.Dir) {
			if (!SdCardUtils.isMounted()) {
				AndroidUtils.showToast(context,R.string.no_sdcard_cant_op);
				return false;
			}

			if (!new File(BrowseDirFragment.currentPath).canWrite()) {
				AndroidUtils.showToast(context,R.string.cur_dir_cant_write);
				return false;
			}
			if (ArchiveUtils.isInsideArchive(BrowseDirFragment.currentPath)) {
				AndroidUtils.showToast(context,R.string.zip_cant_new_folder);
				return false;
			}
		}

		// The same label strings are given to both the list and the choice listener.
		String folder_name = context.getString(R.string.folder);
		String text_file = context.getString(R.string.text_file);
		ListDialog dialog = new ListDialog(context,
				context.getString(R.string.dialog_new_node), new String[] {
						folder_name, text_file }, new Integer[] {
						R.drawable.folder, R.drawable.txt },
				new NewNodeChoiceListener(folder_name, context, text_file))
				.setTitle(context.getString(R.string.dialog_new_node));
		dialog.setOnCancelListener(new NewNodeCancelListener());
		dialog.show();

		return true;
	}

	private static void showNewFileDialog(Context context) {
		if (MainActivity.currentTab == NavigationMode.Dir && !SdCardUtils.isMounted()) {
			AndroidUtils.showToast(context,R.string.no_sdcard_cant_op);
			return;
		}

		if (MainActivity.currentTab == NavigationMode.Dir && !new File(BrowseDirFragment.currentPath).canWrite()) {
			AndroidUtils.showToast(context,R.string.cur_dir_cant_write);
			return;
		}

		CreateFileDialog createDialog = new CreateFileDialog(context,
				FileType.FILE, NavigationMode.Dir, FileUtils.fromPhoneDisplayPath(BrowseDirFragment.currentPath),
				new NewFileNameCallback(context));
		createDialog.setOnCancelListener(new NewFileCancelListener());

		createDialog.setInputHint(context.getString(R.string.input_new_file_name)).show();
	}

	/**
	 * The Category tab can never create folders. Dir needs a mounted, writable path outside any
	 * archive, and Cloud needs a login. The path comes from the cloud or directory fragment
	 * according to the tab and is converted with fromPhoneDisplayPath before the dialog opens.
	 */
	public static void showNewFolderDialog(Context context) {
		if (MainActivity.currentTab == NavigationMode.Category) {
			AndroidUtils.showToast(context,R.string.create_notify);
			return;
		}

		if (MainActivity.currentTab == NavigationMode.Dir) {
			if (!SdCardUtils.isMounted()) {
				AndroidUtils.showToast(context,R.string.no_sdcard_cant_op);
				return;
			}
	
			if (!new File(BrowseDirFragment.currentPath).canWrite()) {
				AndroidUtils.showToast(context,R.string.cur_dir_cant_write);
				return;
			}
	
			if (ArchiveUtils.isInsideArchive(BrowseDirFragment.currentPath)) {
				AndroidUtils.showToast(context,R.string.zip_cant_new_folder);
				return;
			}
		}
		
		if (MainActivity.currentTab == NavigationMode.Cloud && !UserHelper.isLoggedIn()) {
			AndroidUtils.showToast(context, R.string.yunpan_not_login_tip);
			return;
		}

		String currentPath = (MainActivity.currentTab == NavigationMode.Cloud ?
				BrowseCloudFragment.currentPath : BrowseDirFragment.currentPath);

		CreateFileDialog localDialogCreate = new CreateFileDialog(context,
				FileType.FOLDER, MainActivity.currentTab, FileUtils.fromPhoneDisplayPath(currentPath),
				new NewFolderNameCallback(context));
		localDialogCreate.setOnCancelListener(new NewFolderCancelListener());

		localDialogCreate.setInputHint(context.getString(R.string.input_new_folder_name)).show();
	}

	/**
	 * Returns false when a precondition fails and true once the dialog is shown.
	 */
	public static boolean showSortDialog(Context context) {

		// Category needs a selected category, Dir must not be at the same fixed root path that
		// setShowStyle rejects, and Cloud needs a login; any other tab goes straight to the
		// dialog.
		if (MainActivity.currentTab == NavigationMode.Category) {
			if (BrowseCategoryFragment.currentCategory == null) {
				AndroidUtils.showToast(context,R.string.tip_cant_change_sort_style);
				return false;
			}
		} else if (MainActivity.currentTab == NavigationMode.Dir) {
			if ("我的手机/".equals(BrowseDirFragment.currentPath)) {
				AndroidUtils.showToast(context,R.string.tip_cant_change_sort_style);
				return false;
			}
		} else if (MainActivity.currentTab == NavigationMode.Cloud) {
			if (!UserHelper.isLoggedIn()) {
				AndroidUtils.showToast(context,R.string.tip_cant_change_sort_style);
				return false;
			}
		}

		SortDialog sortDialog = new SortDialog(context);
		sortDialog.setOnCancelListener(new SortCancelListener());
		sortDialog.show();
		
		return true;
	}
	

	private static void openSearch(Context context) {
		Intent i = new Intent(context, SearchActivity.class);
		((MainActivity) context).startActivityForResult(i, 0);
	}

	public static void openSettings(Context context) {
		context.startActivity(new Intent(context, SettingActivity.class));
	}

	/**
	 * Public entry points for the two show styles; both go through the checks in setShowStyle.
	 */
	public static void setListStyle(Context context) {
		setShowStyle(context, FileShowStyle.Type.List);
	}

	public static void setBigGridStyle(Context context) {
		setShowStyle(context, FileShowStyle.Type.BigGrid);
	}

}
