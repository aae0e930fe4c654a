package com.qihoo.explorer.history;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ToastUtil;
import com.qihoo.explorer.view.ConfirmListener;

/**
 * Handles the progress dialog's buttons for the emptying task.
 */
final class RecycleDialogListener implements ConfirmListener {
    final HistoryActivity activity;

    RecycleDialogListener(HistoryActivity paramContext) {
        activity = paramContext;
    }

    /**
     * Cancels the task and refreshes, so the list shows whatever was removed before cancelling.
     */
    @Override
    public final void onRecycleCanceled(int taskId) {
        TaskManager.getInstance().cancelTask(taskId);
        ToastUtil.show(R.string.recycle_empty_canceled);
        activity.clearSelection();
        activity.refreshList();
    }

    /**
     * The task keeps running in the background with a notification. The refresh here may show a
     * partly emptied list.
     */
    @Override
    public final void onRecycleConfirmed(int taskId) {
        activity.clearSelection();
        activity.refreshList();
        TaskManager.getInstance().moveToBackground(taskId);
        AppUtils.showBackgroundTaskNotification(activity);
    }
}
