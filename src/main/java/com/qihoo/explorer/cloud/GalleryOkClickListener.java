/*
 * Retry button: reloads the image at the gallery's selected position when that position has a
 * path, hides the retry view, restarts progress at 0 and shows the progress indicator (0 is
 * View.VISIBLE).
 */
package com.qihoo.explorer.cloud;

import android.view.View;

final class GalleryOkClickListener implements View.OnClickListener {
    final GalleryActivity gallery;

    GalleryOkClickListener(GalleryActivity gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void onClick(View v) {
        int position = this.gallery.gallery.getSelectedItemPosition();
        String filePath = this.gallery.getPathAt(position);
        if (filePath != null) {
            this.gallery.loadImage(filePath, position);
        }
        this.gallery.retryView.setVisibility(View.GONE);
        this.gallery.progress = 0;
        this.gallery.setProgressVisible(0);
    }
}
