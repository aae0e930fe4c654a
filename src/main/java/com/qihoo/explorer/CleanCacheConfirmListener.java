/*
 * Handles the progress dialog's buttons for cache cleaning. Cancel refreshes the shown cache size,
 * cancels the task and shows a toast. Background pauses the task and posts a notification.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ProgressListener;

final class CleanCacheConfirmListener implements ProgressListener {
    final MainActivity activity;

    CleanCacheConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(int taskType) {
        this.activity.refreshCacheSize();
        // taskType is passed straight to TaskManager to pick the task to stop.
        TaskManager.getInstance().cancelTask(taskType);
        AndroidUtils.showToast(R.string.setting_clean_cache_canceled);
    }

    @Override
    public final void onBackground(int taskType) {
        // The task is paused, not cancelled, so its work is kept.
        TaskManager.getInstance().pauseTask(taskType);
        AppUtils.showBackgroundTaskNotification(this.activity);
    }
}
