/*
 * Starts select mode from a long press on a BrowseDirFragment row. Returning false at the
 * isPhoneRoot view or for an entry inside an archive leaves the press unconsumed; every other case
 * returns true, including an out-of-range position, a row already in selectedDirCounts (which
 * shows the uploading toast) and a press while already selecting, which changes nothing.
 */
package com.qihoo.explorer.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;
import java.util.List;

final class FileItemLongClickListener2
implements AdapterView.OnItemLongClickListener {
    final BrowseDirFragment context;

    FileItemLongClickListener2(BrowseDirFragment browseDirFragment) {
        this.context = browseDirFragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if ("\u6211\u7684\u624b\u673a/".equals((Object)FileUtils.toPhoneDisplayPath(BrowseDirFragment.currentPath))) {
            return false;
        }
        List<FileInfo> list = this.context.removeBottomPadding().getFiles();
        if (list == null || list.size() < 0 || list.size() <= position) {
            return true;
        }
        FileInfo fileInfo = list.get(position);
        if (fileInfo.isZipped()) {
            return false;
        }
        // Directories get a trailing separator, matching the key built by the tap listener.
        String itemPath = String.valueOf((Object)fileInfo.getAbsolutePath()) + (fileInfo.isDirectory() ? File.separator : "");
        if (this.context.selectedDirCounts.containsKey((Object)itemPath)) {
            AndroidUtils.showToast(R.string.cloud_file_uploading);
            return true;
        }
        if (!BrowseDirFragment.isSelecting()) {
            this.context.selectItem(position, view);
            return true;
        }
        return true;
    }
}
