/*
 * Delayed task posted by addFolder that starts the new-folder blink once row 0 has been bound,
 * unless a blink is already running.
 */
package com.qihoo.explorer.adapter;

final class RefreshRunnable implements Runnable {
    final AlbumNavAdapter owner;

    RefreshRunnable(AlbumNavAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public final void run() {
        if (this.owner.currentView != null && !this.owner.loading.get()) {
            this.owner.loading.set(true);
            this.owner.animateBackground();
        }
    }
}
