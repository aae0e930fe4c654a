/*
 * Delayed task for a position. If that position is still current when it runs, the task selects it
 * in the gallery, sets buttonsLocked, calls enableButtons and refreshes the adapter. A stale
 * position does nothing.
 */
package com.qihoo.explorer;

final class DelayedSelectRunnable implements Runnable {
    
    final BrowseImageActivity activity;
    
    private final int position;
    
    DelayedSelectRunnable(BrowseImageActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

    @Override
    public final void run() {
        if (this.activity.currentPosition == this.position) {
            this.activity.gallery.setSelection(this.position);
            this.activity.buttonsLocked = true;
            this.activity.enableButtons();
            this.activity.galleryAdapter.notifyDataSetChanged();
        }
    }
}
