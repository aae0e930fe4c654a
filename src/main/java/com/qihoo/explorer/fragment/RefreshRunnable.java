package com.qihoo.explorer.fragment;

/**
 * Refreshes the fragment, ends the category edit mode and leaves directory select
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
        this.context.context.refreshCurrentView();
        this.context.context.activity.categoryFragment.cancelEdit();
        this.context.context.activity.dirFragment.exitSelectMode();
    }
}
