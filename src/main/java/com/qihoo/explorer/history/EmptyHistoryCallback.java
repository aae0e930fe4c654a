/*
 * On confirmation, queues a RecycleCountAction with the TaskManager singleton and hands the
 * returned task id to the activity's showSelectionDialog. Cancelling does nothing.
 */
package com.qihoo.explorer.history;

import com.qihoo.explorer.task.RecycleCountAction;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ConfirmListener;

final class EmptyHistoryCallback implements ConfirmListener {
    final HistoryActivity activity;

    EmptyHistoryCallback(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        int taskId = TaskManager.getInstance().addTask(new RecycleCountAction());
        activity.showSelectionDialog(taskId);
    }

    @Override
    public final void onCancel() {
    }

}
