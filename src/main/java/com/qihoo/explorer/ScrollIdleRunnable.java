/*
 * Posted after scrolling stops; it asks the detail adapter to update thumbnails for the visible
 * items.
 */
package com.qihoo.explorer;

final class ScrollIdleRunnable implements Runnable {
    final ScrollStateListener owner;

    ScrollIdleRunnable(ScrollStateListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.activity.mDetailAdapter.updateVisibleThumbs();
    }
}
