/*
 * Runs after a failed image load. If the user is still on that image, it shows the failure bitmap
 * in the selected gallery view and hides the progress bar.
 */
package com.qihoo.explorer;

import android.view.View;
import android.widget.ImageView;

final class BrowseImageHideRunnable implements Runnable {
    private final int position;
    final BrowseImageLoadCallback parent;

    BrowseImageHideRunnable(BrowseImageLoadCallback parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public final void run() {
        // Skipped when the user has moved to another image during the delay.
        if (parent.activity.currentIndex == this.position) {
            View view = parent.activity.gallery.getSelectedView();
            ((ImageView) view).setImageBitmap(parent.activity.failedBitmap);
            parent.activity.setProgressVisibility(8);
        }
    }
}
