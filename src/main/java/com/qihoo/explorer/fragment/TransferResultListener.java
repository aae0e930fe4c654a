/*
 * Handles a transfer result reported as ContentValues: failure or missing values posts message 31
 * with no object; otherwise remote_name is matched against renameSourceMap first and
 * renameTargetMap second, the matching entry is removed, and the fragment is told about the name
 * change before 31 is posted with local_name. A remote_name found in neither map ends silently,
 * without message 31.
 */
package com.qihoo.explorer.fragment;

import android.content.ContentValues;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.callback.ContentValuesCallback;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.FileUtils;

final class TransferResultListener
implements ContentValuesCallback {
    final BrowseDirFragment context;

    TransferResultListener(BrowseDirFragment browseDirFragment) {
        this.context = browseDirFragment;
    }

    /**
     * Posts 222 with the source file name only when the two paths end in different file names,
     * e.g. a/x.txt and b/y.txt, but always indexes sourcePath.
     */
    private void notifyPathChanged(String sourcePath, String targetPath) {
        String fileName = FileUtils.getFileName(sourcePath);
        if (!fileName.equals(FileUtils.getFileName(targetPath))) {
            this.context.uiHandler.obtainMessage(222, (Object)fileName).sendToTarget();
        }
        AppUtils.indexPath(sourcePath);
    }

    @Override
    public final void onValues(ContentValues contentValues, int resultCode) {
        if (contentValues == null || resultCode != 0) {
            this.context.uiHandler.sendEmptyMessage(31);
            return;
        }
        String localName = contentValues.getAsString("local_name");
        String remoteName = contentValues.getAsString("remote_name");
        if (this.context.renameSourceMap.containsKey((Object)remoteName)) {
            String originalName = this.context.renameSourceMap.get((Object)remoteName);
            this.context.renameSourceMap.remove((Object)remoteName);
            this.notifyPathChanged(localName, remoteName);
            // The stored original name, read before removal, is passed to startPathThread with the
            // remote name.
            this.context.startPathThread(remoteName, originalName);
        } else {
            if (!this.context.renameTargetMap.containsKey((Object)remoteName)) {
                return;
            }
            this.context.renameTargetMap.remove((Object)remoteName);
            this.notifyPathChanged(localName, remoteName);
            if (NavigationMode.Cloud == MainActivity.currentTab) {
                this.context.activity.cloudFragment.uiHandler.obtainMessage(244, (Object)remoteName).sendToTarget();
            }
        }
        this.context.uiHandler.obtainMessage(31, (Object)localName).sendToTarget();
    }
}
