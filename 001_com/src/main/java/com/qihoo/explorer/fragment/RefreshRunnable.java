package com.qihoo.explorer.fragment;

/**
 * Refreshes the fragment, re-registers the category media receiver and leaves directory select
 * mode.
 */
final class RefreshRunnable
implements Runnable {
    final RefreshReceiver context;

    RefreshRunnable(RefreshReceiver refreshReceiver) {
        this.context = refreshReceiver;
    }

    @Override
    public final void run() {
        this.context.context.refreshAll();
        this.context.context.activity.categoryFragment.registerMediaReceiver();
        this.context.context.activity.dirFragment.exitSelectMode();
    }
}
