/*
 * Runnable that tells the main activity to navigate to its pending path.
 */
package com.qihoo.explorer;

final class MainRefreshTask implements Runnable {
    final MainActivity activity;

    MainRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.navigateToPendingPath();
    }
}
