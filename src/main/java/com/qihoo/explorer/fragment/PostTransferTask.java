/*
 * Deletes path from the cloud and then tidies up. On success the entry is removed from the local
 * cloud list database. The parent folder is deleted as well once no children remain, unless it is
 * oldPath. The cloud tab, when it is current, is notified through its uiHandler. A non-zero result
 * from deleteNodes ends the task with nothing else changed.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.account.CloudApi;
import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.util.FileUtils;

final class PostTransferTask implements Runnable {
    final BrowseDirFragment fragment;
    private final String oldPath;
    private final String path;

    PostTransferTask(BrowseDirFragment fragment, String path, String oldPath) {
        this.fragment = fragment;
        this.path = path;
        this.oldPath = oldPath;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int ret = CloudApi.deleteNodes(this.path);
        if (ret == 0) {
            CloudListDatabase.getInstance().deleteNameNow(this.path);
            String parent = FileUtils.getParentDirectory(this.path);
            // oldPath is never removed here, even when it ends up empty.
            if (!parent.equals(this.oldPath)) {
                int count = CloudListDatabase.getInstance().countChildren(parent);
                if (count == 0) {
                    CloudApi.deleteNodes(parent);
                }
            }
            if (NavigationMode.Cloud == MainActivity.currentTab) {
                // 233 when renameSourceMap is empty and 232 while entries remain; 244 with the
                // path follows either one.
                if (this.fragment.renameSourceMap.isEmpty()) {
                    this.fragment.activity.cloudFragment.uiHandler.sendEmptyMessage(233);
                } else {
                    this.fragment.activity.cloudFragment.uiHandler.sendEmptyMessage(232);
                }
                this.fragment.activity.cloudFragment.uiHandler.obtainMessage(244, this.path).sendToTarget();
            }
        }
    }
}
