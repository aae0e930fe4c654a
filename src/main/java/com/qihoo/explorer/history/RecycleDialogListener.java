/*
 * Acts on the progress dialog's buttons for the task id the dialog holds. Cancel stops the task
 * and shows a toast, while background pauses it and posts a notification. Both leave selection
 * mode and reload the list.
 */
package com.qihoo.explorer.history;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ProgressListener;

final class RecycleDialogListener implements ProgressListener {
    final HistoryActivity activity;

    RecycleDialogListener(HistoryActivity historyActivity) {
        activity = historyActivity;
    }

    @Override
    public final void onCancel(int taskId) {
        TaskManager.getInstance().cancelTask(taskId);
        AndroidUtils.showToast(R.string.recycle_empty_canceled);
        activity.clearSelection();
        activity.refreshList();
    }

    @Override
    public final void onBackground(int taskId) {
        activity.clearSelection();
        activity.refreshList();
        TaskManager.getInstance().pauseTask(taskId);
        AppUtils.showBackgroundTaskNotification(activity);
    }
}
