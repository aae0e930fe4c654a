/*
 * Handles taps on cloud items in list or grid view. The tap position is mapped to an adapter
 * index, then the item is refused while it is in selectedCountMap, toggled in selection mode, or
 * acted on: a type 1 item is opened as a folder, an image goes to GalleryActivity, and any other
 * file opens from the local cache when that copy is current or else goes to DownloadFileActivity
 * after a free-space check. A lack of space is reported by sending message 8 to uiHandler, which
 * CloudMessageHandler turns into a toast.
 */
package com.qihoo.explorer.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.cloud.DownloadFileActivity;
import com.qihoo.explorer.cloud.GalleryActivity;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.model.FileShowStyle;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.io.File;
import java.util.ArrayList;

final class CloudItemClickListener implements AdapterView.OnItemClickListener {
    final BrowseCloudFragment fragment;

    CloudItemClickListener(BrowseCloudFragment browsecloudfragment) {
        this.fragment = browsecloudfragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The items are copied into a new list, so the lookups below work on a snapshot of the
        // adapter's items.
        ArrayList<YunFileItem> items = new ArrayList<YunFileItem>(this.fragment.getAdapter().getItems());
        // In list mode positions run one ahead of the adapter items, so position 3 maps to item 2;
        // grid positions map directly.
        int realPosition = FileShowStyle.checkCurShowIsList() ? position - 1 : position;
        // Out-of-range positions are ignored, such as position 0 in list mode, which gives
        // realPosition -1.
        if (realPosition >= 0 && items.size() >= 0 && items.size() > realPosition) {
            YunFile yf = items.get(realPosition).getYunFile();
            if (yf != null) {
                String filePath = yf.name;
                // An item in selectedCountMap is refused when it is type 0 or when selection mode
                // is on, with the same downloading toast in both cases.
                if (this.fragment.selectedCountMap.containsKey(filePath)) {
                    if (yf.type == 0) {
                        AndroidUtils.showToast(R.string.cloud_file_downloading);
                        return;
                    } else if (BrowseCloudFragment.isSelecting()) {
                        AndroidUtils.showToast(R.string.cloud_file_downloading);
                        return;
                    }
                }
                // Selection without a pending paste toggles the item; with a paste pending the tap
                // falls through, so folders can still be entered.
                if (BrowseCloudFragment.isSelecting() && !BrowseCloudFragment.isSelectingAndPasting()) {
                    this.fragment.onItemSelectToggle(this.fragment.getAdapter().getItems(), realPosition, view);
                    return;
                }
                this.fragment.completeRefresh();
                // Type 1 opens a folder: the back state and scroll position are saved before
                // currentPath changes.
                if (1 == yf.type) {
                    this.fragment.prepareShowStyleChange();
                    this.fragment.restoreScrollPosition(filePath, 0, 0);
                    BrowseCloudFragment.currentPath = filePath;
                    this.fragment.loadCloudFolder(filePath, true);
                } else if (BrowseCloudFragment.isSelecting()) {
                    AndroidUtils.showToast(R.string.choose_move_target_path);
                    return;
                } else {
                    String fileName = yf.name;
                    // The short name from getFileName drives the image check, the cache file name
                    // and the name shown by the download screen, while yf.name stays the full
                    // remote name.
                    String filename = FileUtils.getFileName(fileName);
                    if (FileUtils.isImageFile(filename)) {
                        Intent intent = new Intent(this.fragment.activity, GalleryActivity.class);
                        intent.putExtra("cur_dir_path", BrowseCloudFragment.currentPath);
                        intent.putExtra("cur_image_nid", yf.nid);
                        this.fragment.startActivity(intent);
                    } else if (SdCardUtils.isMounted()) {
                        // The cache path is the cache directory for the remote parent folder
                        // followed by the file name.
                        String path = String.valueOf(FileUtils2.getCacheDir(FileUtils.getParentDirectory(fileName))) + filename;
                        // modify_time * 1000L is computed in long arithmetic, and the same scaled
                        // value is passed to the download screen as lastModifyTime.
                        if (!FileUtils2.needsUpdate(fileName, path, yf.file_hash, yf.modify_time * 1000L, yf.count_size)) {
                            BrowseBaseFragment.openFile(this.fragment.activity, new File(path));
                        } else {
                            // The length of an existing temp file is added to the free bytes: e.g.
                            // 50 MB free plus a 30 MB temp file lets a file of up to 80 MB
                            // through.
                            long availableBytes = SdCardUtils.getAvailableBytes(AppConstants.YUNPAN_PATH);
                            File tempFile = new File(FileUtils2.getTempFileName(path));
                            if (tempFile.exists()) {
                                availableBytes += tempFile.length();
                            }
                            if (yf.count_size > availableBytes) {
                                // Message 8 carries the storage path, and the handler names that
                                // volume in its no-space toast.
                                this.fragment.uiHandler.obtainMessage(8, AppConstants.YUNPAN_PATH).sendToTarget();
                            } else {
                                Intent downloadIntent = new Intent(this.fragment.activity, DownloadFileActivity.class);
                                downloadIntent.putExtra("name", filename);
                                downloadIntent.putExtra("img", yf.thumb);
                                downloadIntent.putExtra("md5", yf.file_hash);
                                downloadIntent.putExtra("size", yf.count_size);
                                downloadIntent.putExtra("remoteFileName", yf.name);
                                downloadIntent.putExtra("lastModifyTime", yf.modify_time * 1000L);
                                this.fragment.startActivity(downloadIntent);
                            }
                        }
                    }
                }
            }
        }
    }
}
