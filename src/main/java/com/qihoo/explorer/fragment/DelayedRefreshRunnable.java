package com.qihoo.explorer.fragment;

/**
 * Redraws visible rows 200 ms after a fast drag.
 */
final class DelayedRefreshRunnable
implements Runnable {
    final ShowStyleListener context;

    DelayedRefreshRunnable(ShowStyleListener showStyleListener) {
        this.context = showStyleListener;
    }

    @Override
    public final void run() {
        this.context.context.removeBottomPadding().refreshVisibleItems();
    }
}
