/*
 * When run, makes the main activity apply its pending path.
 */
package com.qihoo.explorer;

final class MainRefreshRunnable implements Runnable {
    final MainActivity activity;

    MainRefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.applyPendingPath();
    }
}
