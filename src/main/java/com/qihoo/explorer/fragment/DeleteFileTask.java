/*
 * Deletes one local file and reports the outcome. A missing file or a failed delete sends 230 with
 * the path to uiHandler, which shows a failure toast. On success the parent folder is also deleted
 * when it is empty and is not rootPath, and while the Dir tab is shown the directory fragment
 * receives message 402 with the path.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.MainActivity;

import java.io.File;

final class DeleteFileTask implements Runnable {
    final BrowseCloudFragment fragment;
    private final String filePath;
    private final String rootPath;

    DeleteFileTask(BrowseCloudFragment browsecloudfragment, String str, String rootPath) {
        this.fragment = browsecloudfragment;
        this.filePath = str;
        this.rootPath = rootPath;
    }

    @Override
    public final void run() {
        boolean failed;
        File file = new File(this.filePath);
        // A file that is already gone counts as a failure, just like one that delete refuses.
        if (file.exists()) {
            failed = !file.delete();
        } else {
            failed = true;
        }
        if (failed) {
            this.fragment.uiHandler.obtainMessage(230, this.filePath).sendToTarget();
        } else {
            File parent = file.getParentFile();
            // rootPath is compared with a trailing separator added to the parent, e.g. rootPath
            // /sdcard/up/ matches parent /sdcard/up, so that folder is kept; any other parent is
            // removed only when its listing is empty.
            if (!(parent == null || this.rootPath.equals(String.valueOf(parent.getAbsolutePath()) + File.separator) || parent.list().length != 0)) {
                parent.delete();
            }
            if (MainActivity.currentTab == NavigationMode.Dir) {
                this.fragment.activity.dirFragment.uiHandler.obtainMessage(402, this.filePath).sendToTarget();
            }
        }
    }
}
