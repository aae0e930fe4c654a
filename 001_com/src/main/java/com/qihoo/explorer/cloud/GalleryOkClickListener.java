package com.qihoo.explorer.cloud;

import android.view.View;

final class GalleryOkClickListener implements View.OnClickListener {
    final GalleryActivity gallery;

    GalleryOkClickListener(GalleryActivity gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void onClick(View v) {
        // Retries loading the selected image, then hides the retry view and shows progress from 0.
        int position = this.gallery.gallery.getSelectedItemPosition();
        String filePath = GalleryActivity.getPathAt(this.gallery, position);
        if (filePath != null) {
            GalleryActivity.loadImage(this.gallery, filePath, position);
        }
        this.gallery.retryView.setVisibility(View.GONE);
        this.gallery.progress = 0;
        GalleryActivity.setProgressVisible(this.gallery, 0);
    }
}
