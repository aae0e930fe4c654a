/*
 * When posted, this restarts the activity's progress animation and does nothing else.
 */
package com.qihoo.explorer.transport;

final class ReceiveFileResumeTask implements Runnable {

    final ReceiveFileActivity activity;

    ReceiveFileResumeTask(ReceiveFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showProgressAnimation();
    }

}
