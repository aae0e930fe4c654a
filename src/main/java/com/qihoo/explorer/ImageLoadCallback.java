/*
 * Receives the load result for one gallery position. A drawable fills the progress bar and goes
 * into the activity's cache. A null result schedules DelayedImageSetter to show the error image
 * 300 ms later.
 */
package com.qihoo.explorer;

import android.graphics.drawable.Drawable;

import com.qihoo.explorer.imageloader.LoadCallback;

final class ImageLoadCallback implements LoadCallback {
	
	final BrowseImageActivity activity;
	
	private final int position;

	ImageLoadCallback(BrowseImageActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void onLoaded(final Drawable overlay, String path) {
		if (overlay != null) {
			this.activity.progressBar.setProgress(100);
			this.activity.cacheBitmap(overlay, this.position);
		} else {
			this.activity.handler.postDelayed(new DelayedImageSetter(this, this.position), 300);
        }
    }

}
