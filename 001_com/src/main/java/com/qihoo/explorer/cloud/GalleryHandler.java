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
        // shows the no-SD toast, 22102 to 22107 drive the delete dialog. Unknown codes are
        // ignored.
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
            case 22102:
                GalleryActivity.updateDeleteProgress(this.gallery, msg);
                return;
            case 22103:
                GalleryActivity.onDeleteProgressMessage(this.gallery, msg);
                return;
            case 22104:
                GalleryActivity.onDeleteDone(this.gallery, msg);
                return;
            case 22105:
                GalleryActivity.onDeleteError(this.gallery, msg);
                return;
            case 22107:
                GalleryActivity.dismissDeleteDialog(this.gallery, msg);
                return;
            default:
                return;
        }
    }
}
