/*
 * Receives the result of loading one gallery image. A loaded drawable fills the progress bar and
 * is displayed at its position. A null result schedules BrowseImageHideRunnable 300 ms later to
 * show the failure state.
 */
package com.qihoo.explorer;

import android.graphics.drawable.Drawable;

import com.qihoo.explorer.image.ImageLoadListener;

final class BrowseImageLoadCallback implements ImageLoadListener {
    private final int position;
    final BrowseImageActivity activity;

    BrowseImageLoadCallback(BrowseImageActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onImageLoaded(final Drawable drawable, String imageUrl) {
        if (drawable != null) {
            activity.progressBar.setProgress(100);
            activity.displayImage(drawable, position);
            return;
        }
        activity.handler.postDelayed(new BrowseImageHideRunnable(this, position), 300);
    }
}
