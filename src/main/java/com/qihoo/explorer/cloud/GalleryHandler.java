/*
 * Turns numeric message codes into calls on the GalleryActivity, each run on the thread of the
 * looper the handler was created on. The delete-dialog codes pass the whole Message along so the
 * activity reads its fields itself.
 */
package com.qihoo.explorer.cloud;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;

final class GalleryHandler extends Handler {
    final GalleryActivity gallery;

    GalleryHandler(GalleryActivity gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Each code maps to one gallery action: 40001 preloads neighbours, 40103 refreshes, 40101
        // shows the no-SD toast, 40102 the disk-full toast, 22102 to 22107 drive the delete dialog.
        // Unknown codes are ignored.
        switch (msg.what) {
            case 40001:
                this.gallery.preloadNeighbors();
                return;
            case 40103:
                this.gallery.refreshGallery();
                return;
            case 40101:
                AndroidUtils.showToast(R.string.no_insert_sd);
                return;
            case 40102:
                // msg.obj is passed as the format argument of disk_full_msg.
                AndroidUtils.showToast(this.gallery.getString(R.string.disk_full_msg, msg.obj));
                return;
            case 22102:
                this.gallery.onDeleteDone(msg);
                return;
            case 22103:
                this.gallery.updateDeleteProgress(msg);
                return;
            case 22104:
                this.gallery.onDeleteProgressMessage(msg);
                return;
            case 22105:
                this.gallery.dismissDeleteDialog(msg);
                return;
            // 22106 has no case of its own and falls to the default.
            case 22107:
                this.gallery.onDeleteError(msg);
                return;
            default:
                return;
        }
    }
}
