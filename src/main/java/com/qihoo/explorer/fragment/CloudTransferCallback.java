/*
 * Receives the result of one cloud transfer and updates BrowseCloudFragment's bookkeeping. The
 * remote name is looked up first in localPathMap, then in remotePathMap, and the matching entry is
 * removed. Each failure or match posts 222 to the cloud uiHandler. Once both maps are empty, the
 * remote name is stored in pendingPath and posted again with 222, unless it equals the stored one.
 */
package com.qihoo.explorer.fragment;

import android.content.ContentValues;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.callback.ContentCallback;

final class CloudTransferCallback implements ContentCallback {
    final BrowseCloudFragment fragment;

    CloudTransferCallback(BrowseCloudFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.qihoo.explorer.callback.ContentCallback
    public final void onContent(ContentValues values, int status) {
        // Null values or a non-zero status count as failure: only 222 is posted and the maps stay
        // as they were.
        if (values == null || status != 0) {
            this.fragment.uiHandler.sendEmptyMessage(222);
            return;
        }
        String remoteFileName = values.getAsString("remote_name");
        String localFileName = values.getAsString("local_name");
        if (this.fragment.localPathMap.containsKey(remoteFileName)) {
            String localFilePath = this.fragment.localPathMap.get(remoteFileName);
            this.fragment.localPathMap.remove(remoteFileName);
            BrowseCloudFragment.updateLocalPath(this.fragment, localFileName, localFilePath);
            this.fragment.uiHandler.sendEmptyMessage(222);
        } else if (this.fragment.remotePathMap.containsKey(remoteFileName)) {
            this.fragment.remotePathMap.remove(remoteFileName);
            if (MainActivity.currentTab == NavigationMode.Dir) {
                // Only when the dir tab is current, its handler gets 402 with localFileName.
                this.fragment.activity.dirFragment.uiHandler.obtainMessage(402, localFileName).sendToTarget();
            }
            this.fragment.uiHandler.sendEmptyMessage(222);
        }
        if (this.fragment.localPathMap.isEmpty() && this.fragment.remotePathMap.isEmpty()) {
            // Deduplicates the final notice: the same remote name arriving twice in a row is
            // posted only once.
            if (!remoteFileName.equals(this.fragment.pendingPath)) {
                this.fragment.pendingPath = remoteFileName;
                this.fragment.uiHandler.obtainMessage(222, remoteFileName).sendToTarget();
            }
        } else {
            // Transfers still pending: pendingPath is cleared so the next final notice is not
            // suppressed.
            this.fragment.pendingPath = null;
        }
    }
}
