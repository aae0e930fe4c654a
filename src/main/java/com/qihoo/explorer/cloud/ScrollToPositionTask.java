/*
 * Deferred selection: applies the stored position and refreshes the adapter only if the gallery is
 * still at that position when it runs, so a stale request does nothing.
 */
package com.qihoo.explorer.cloud;

final class ScrollToPositionTask implements Runnable {
    final GalleryActivity gallery;
    private final int position;

    ScrollToPositionTask(GalleryActivity gallery, int position) {
        this.gallery = gallery;
        this.position = position;
    }

    @Override
    public final void run() {
        if (this.gallery.position == this.position) {
            this.gallery.gallery.setSelection(this.position);
            this.gallery.adapter.notifyDataSetChanged();
        }
    }
}
