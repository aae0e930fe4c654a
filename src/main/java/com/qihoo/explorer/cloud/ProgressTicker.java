/*
 * Advances the gallery's simulated load progress by 2 every 100 ms: the bar follows only up to 90,
 * and at 100 the counter resets to 0 and reposting stops. Starting from 0, it takes 45 runs to
 * reach 90 and 50 to reach 100.
 */
package com.qihoo.explorer.cloud;

/** progress ticker */
final class ProgressTicker implements Runnable {
    final GalleryActivity gallery;

    ProgressTicker(GalleryActivity gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void run() {
        this.gallery.progress = this.gallery.progress + 2;
        if (this.gallery.progress <= 90) {
            this.gallery.progressBar.setProgress(this.gallery.progress);
        }
        if (this.gallery.progress < 100) {
            this.gallery.handler.postDelayed(this.gallery.progressUpdater, 100);
            return;
        }
        this.gallery.handler.removeCallbacks(this.gallery.progressUpdater);
        this.gallery.progress = 0;
    }
}
