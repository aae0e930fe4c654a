/*
 * Decides what a tap on a file-list row does in BrowseDirFragment. Outside the isPhoneRoot view,
 * rows present in selectedDirCounts may be refused with an uploading toast; in plain select mode a
 * tap toggles selection; otherwise a directory is entered by cancelling pending loads and changing
 * currentPath, and a file is opened by kind: local image, archive, entry inside an archive, or any
 * other file. The row's ItemHolder tag supplies the path and flags, while the adapter's getFiles
 * list serves only the upload check.
 */
package com.qihoo.explorer.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.adapter.ItemHolder;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.constants.CategoryType;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.ArchiveUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FeichuanLauncher;
import com.qihoo.explorer.view.SearchState;

import java.io.File;
import java.util.List;

final class FileItemClickListener2
implements AdapterView.OnItemClickListener {
    final BrowseDirFragment context;

    FileItemClickListener2(BrowseDirFragment browseDirFragment) {
        this.context = browseDirFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // isPhoneRoot is true when the display form of currentPath equals a fixed string; that
        // view skips the position and upload checks below.
        boolean isPhoneRoot = "\u6211\u7684\u624b\u673a/".equals((Object)FileUtils.toPhoneDisplayPath(BrowseDirFragment.currentPath));
        if (!isPhoneRoot) {
            List<FileInfo> list = this.context.removeBottomPadding().getFiles();
            // A position past the end of the adapter's list ends the tap with no action.
            if (list == null || list.size() < 0 || list.size() <= position) {
                return;
            }
            FileInfo fileInfo = list.get(position);
            // Directories get a trailing separator to form the lookup key, e.g. /sdcard/DCIM
            // becomes /sdcard/DCIM/ while a file path stays as is.
            String itemPath = String.valueOf((Object)fileInfo.getAbsolutePath()) + (fileInfo.isDirectory() ? File.separator : "");
            if (this.context.selectedDirCounts.containsKey((Object)itemPath)) {
                // A listed file is always refused, a listed directory only while selecting;
                // outside select mode a listed directory continues and can be opened.
                if (!fileInfo.isDirectory()) {
                    AndroidUtils.showToast(R.string.cloud_file_uploading);
                    return;
                }
                if (BrowseDirFragment.isSelecting()) {
                    AndroidUtils.showToast(R.string.cloud_file_uploading);
                    return;
                }
            }
        }
        // Paste mode counts as selecting but is excluded here, so in paste mode taps still
        // navigate into directories.
        if (BrowseDirFragment.isSelecting() && !BrowseDirFragment.isSelectingAndPasting()) {
            this.context.onItemSelectToggle(position, view);
            return;
        }
        ItemHolder itemHolder = (ItemHolder)view.getTag();
        // The recycle bin entry opens its own function page
        if ("\u56de\u6536\u7ad9".equals(String.valueOf((Object)itemHolder.nameView.getText()))) {
            FeichuanLauncher.openCategory(CategoryType.RECYCLE_BIN, this.context.activity);
            return;
        }
        String path = itemHolder.path;
        File file = new File(path);
        // Only in the isPhoneRoot view does a missing target fall back to AppConstants.ROOT_PATH
        // after refreshing the storage list; elsewhere a missing path goes on to the file branches
        // below.
        if (!file.exists() && isPhoneRoot) {
            BrowseDirFragment.refreshStoragePaths();
            path = AppConstants.ROOT_PATH;
            file = new File(path);
            AndroidUtils.showStorageNotExistToast(this.context.activity);
        }
        if (file.isDirectory()) {
            // Loads started for the old location are stopped before the path changes.
            TaskManager.getInstance().cancelTask(this.context.dirLoadToken);
            TaskManager.getInstance().cancelTask(this.context.unzipLoadToken);
            if (!path.endsWith(File.separator)) {
                path = String.valueOf((Object)path) + File.separator;
            }
            if (this.context.pathLayout.getSearchState() == SearchState.Searching) {
                this.context.pathLayout.finishSearch();
            }
            this.context.unregisterMediaReceiver();
            this.context.restoreScrollPosition(path, 0, 0);
            BrowseDirFragment.currentPath = this.context.isSdCardRootPath(path);
            this.context.removeBottomPadding().notifyDataSetChanged();
            return;
        }
        // Files cannot be opened while pasting; only directories respond in that mode.
        if (BrowseDirFragment.isSelectingAndPasting()) {
            AndroidUtils.showToast(this.context.activity, R.string.the_mode_cant_open_file);
            return;
        }
        String filePath = itemHolder.path;
        // Images inside an archive skip the local image browser and fall through to the later
        // branches.
        if (FileUtils.isImageFile(filePath) && !itemHolder.isZipped) {
            this.context.collectMediaPaths();
            BrowseDirFragment.openImage(this.context.activity, filePath);
            return;
        }
        if (ArchiveUtils.isZipPath(filePath, itemHolder.isDirectory)) {
            if (this.context.pathLayout.getSearchState() == SearchState.Searching) {
                this.context.pathLayout.finishSearch();
            }
            this.context.openArchive(filePath, itemHolder.isDirectory);
            return;
        }
        // An entry inside an archive is extracted to the temporary directory and opened from there.
        if (itemHolder.isZipped) {
            this.context.openZipFileEntry(filePath, itemHolder.length);
            return;
        }
        BrowseDirFragment.openFile(this.context.activity, new File(filePath));
    }
}
