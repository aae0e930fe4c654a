/*
 * Starts the adapter's clean-icon animation unless its animating flag is already set.
 */
package com.qihoo.explorer.adapter;

final class StartBlinkRunnable implements Runnable {
    final CategoryGuideAdapter adapter;

    StartBlinkRunnable(CategoryGuideAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        if (!this.adapter.animating.get()) {
            // The flag is set before the first step so that later starts do nothing while it stays
            // true.
            this.adapter.animating.set(true);
            this.adapter.animateCleanIcon();
        }
    }
}
