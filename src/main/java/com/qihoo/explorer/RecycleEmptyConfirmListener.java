/*
 * Handles the progress dialog's buttons for emptying the recycle bin. Cancel refreshes the shown
 * recycle size, cancels the task and shows a toast. Background pauses the task and posts a
 * notification.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ProgressListener;

final class RecycleEmptyConfirmListener implements ProgressListener {
    final MainActivity activity;

    RecycleEmptyConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(int taskType) {
        this.activity.refreshRecycleSize();
        // taskType is passed straight to TaskManager to pick the task to stop.
        TaskManager.getInstance().cancelTask(taskType);
        AndroidUtils.showToast(R.string.recycle_empty_canceled);
    }

    @Override
    public final void onBackground(int taskType) {
        // The task is paused, not cancelled, so its work is kept.
        TaskManager.getInstance().pauseTask(taskType);
        AppUtils.showBackgroundTaskNotification(this.activity);
    }
}
