package com.qihoo.explorer.cloud;

import com.qihoo.explorer.view.ConfirmListener;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

/**
 * Downloads the file again on confirm (the save dialog shown when the picture folder already
 * holds it); cancelling does nothing.
 */
final class DeleteFileCallback implements ConfirmListener {
    final GalleryActivity gallery;
    private final YunFile yunFile;

    DeleteFileCallback(GalleryActivity gallery, YunFile yunFile) {
        this.gallery = gallery;
        this.yunFile = yunFile;
    }

    @Override
    public final void onConfirm() {
        this.gallery.downloadFile(this.yunFile);
    }

    @Override
    public final void onCancel() {
    }
}
