/*
 * Progress listener tied to a FeedbackTask; both its cancel and its background action do nothing.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.ProgressListener;

final class ProgressCancelListener implements ProgressListener {
    final FeedbackTask task;

    ProgressCancelListener(FeedbackTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(int i) {
    }

    @Override
    public final void onBackground(int i) {
    }
}
