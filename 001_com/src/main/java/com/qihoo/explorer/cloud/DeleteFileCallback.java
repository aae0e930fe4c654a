package com.qihoo.explorer.cloud;

import com.qihoo.explorer.view.ConfirmListener;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

/**
 * Removes one remote file on confirm; cancelling does nothing.
 */
final class DeleteFileCallback implements ConfirmListener {
    final GalleryActivity gallery;
    private final YunFile yunFile;

    DeleteFileCallback(GalleryActivity paramGalleryActivity, YunFile paramYunFile) {
        this.gallery = paramGalleryActivity;
        this.yunFile = paramYunFile;
    }

    @Override
    public final void onConfirm() {
        GalleryActivity.deleteRemoteFile(this.gallery, this.yunFile);
    }

    @Override
    public final void onCancel() {
    }
}
