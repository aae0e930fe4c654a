/*
 * Runnable that, when run, starts the send screen's progress animation on the given activity.
 */
package com.qihoo.explorer.transport;

final class ActivityRefreshTask implements Runnable {

    final SendQRActivity activity;

    ActivityRefreshTask(SendQRActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.startProgressAnimation();
    }

}
