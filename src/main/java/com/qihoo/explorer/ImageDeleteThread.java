/*
 * Deletes the currently shown image on a background thread and reports to the activity's handler.
 * It sends 1001 on failure, 1002 with the path once the file is gone, and 1003 after the current
 * path has moved to a neighbouring image. Along the way it removes the path from the activity's
 * list, its image store and two media indexes, so the file and these records change together.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.cache.AccountManager;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.util.DeviceUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaIndexer;
import com.qihoo.explorer.util.StorageUtils;

import java.io.File;

final class ImageDeleteThread extends Thread {
    private final String path;
    final BrowseImageActivity activity;

    ImageDeleteThread(BrowseImageActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void run() {
        // Records whether 1002 was sent, so a later exception does not also report 1001.
        boolean reported = false;
        try {
            boolean result = false;
            File selectedFile = new File(path);
            // A path that no longer exists sends no message at all.
            if (selectedFile.exists()) {
                // In device mode the delete goes through DeviceUtils and refreshes the account
                // cache on success; otherwise a plain file delete is used.
                if (BrowseBaseFragment.showDeviceFlag) {
                    String state = StorageUtils.getRootPath(selectedFile.getAbsolutePath());
                    if (DeviceUtils.delete(state, selectedFile, 0)) {
                        AccountManager.getInstance().refresh();
                        result = true;
                    }
                } else {
                    result = FileUtils.delete(selectedFile);
                }

                if (!result) {
                    activity.handler.sendEmptyMessage(1001);
                    return;
                }
                activity.imagePaths.remove(activity.currentIndex);
                activity.handler.obtainMessage(1002, path).sendToTarget();
                reported = true;
                activity.imageStore.remove(path);
                MediaIndexer.removeIndex(path, 0);
                MediaIndexer.removeIndex(path, 3);
                // When the last image is removed, only the state refresh runs and no 1003 is sent.
                if (activity.imagePaths.isEmpty()) {
                    activity.refreshState();
                    return;
                }
                BrowseImageActivity.bitmapCache.remove(path);
                // Clamps the index after removal. For example, deleting index 2 of 3 images leaves
                // a size of 2, so the index becomes 1.
                if (activity.currentIndex > activity.imagePaths.size() - 1) {
                    BrowseImageActivity browseImageActivity = activity;
                    browseImageActivity.currentIndex--;
                }
                activity.currentPath = (String) activity.imagePaths.get(activity.currentIndex);
                activity.handler.sendEmptyMessage(1003);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!reported) {
                activity.handler.sendEmptyMessage(1001);
            }
        }
    }
}
