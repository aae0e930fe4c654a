/*
 * Delayed task for a failed load. It shows the error bitmap in the gallery's selected view and
 * passes 8 to updateProgress, but only if the user is still on the failed position when it runs.
 */
package com.qihoo.explorer;

import android.widget.ImageView;

final class DelayedImageSetter implements Runnable {
    
    final ImageLoadCallback callback;
    
    private final int position;

    DelayedImageSetter(ImageLoadCallback callback, int position) {
        this.callback = callback;
		this.position = position;
    }

    @Override
    public final void run() {
        if (this.callback.activity.currentPosition == position) {
            ((ImageView) this.callback.activity.gallery.getSelectedView()).setImageBitmap(this.callback.activity.errorBitmap);
            this.callback.activity.updateProgress(8);
        }
    }
}
