/*
 * Resets the cloud view when the event fires: currentPath returns to root and the refresh is
 * ended, and when an adapter exists its items are cleared, the view is redrawn and the media
 * receiver is registered. The cloud list and upload databases are then closed and the download
 * helper is released.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.callback.EventCallback;
import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.database.DownloadDbHelper;
import com.qihoo.explorer.database.UploadDatabase;

final class CloudResetListener implements EventCallback {
    final BrowseCloudFragment fragment;

    CloudResetListener(BrowseCloudFragment browsecloudfragment) {
        this.fragment = browsecloudfragment;
    }

    @Override
    public final void onEvent() {
        BrowseCloudFragment.currentPath = "/";
        this.fragment.completeRefresh();
        if (this.fragment.adapter != null) {
            this.fragment.adapter.clearItems();
            this.fragment.adapter.notifyDataSetChanged();
            this.fragment.registerMediaReceiver();
        }
        // Each database is closed last, after the view is reset.
        CloudListDatabase.closeAll();
        UploadDatabase.closeAll();
        DownloadDbHelper.release();
    }
}
