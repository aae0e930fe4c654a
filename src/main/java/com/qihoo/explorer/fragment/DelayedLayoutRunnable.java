package com.qihoo.explorer.fragment;

/**
 * Restarts thumbnail loading 50 ms after a fast drag.
 */
final class DelayedLayoutRunnable
implements Runnable {
    final ShowStyleListener context;

    DelayedLayoutRunnable(ShowStyleListener showStyleListener) {
        this.context = showStyleListener;
    }

    @Override
    public final void run() {
        this.context.context.removeBottomPadding().flushIconCache();
    }
}
