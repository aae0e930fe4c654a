package com.qihoo.explorer.history;

import com.qihoo.explorer.task.CountSelectedTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ActionListener;

final class EmptyHistoryCallback implements ActionListener {
    final HistoryActivity activity;

    EmptyHistoryCallback(HistoryActivity activity) {
        this.activity = activity;
    }

    /**
     * Queues the task and shows the dialog tagged with its id. handleEmptyResult matches that id
     * when the result arrives.
     */
    @Override
    public final void onConfirm() {
        int id2 = TaskManager.getInstance().addTask(new CountSelectedTask());
        activity.showSelectionDialog(id2);
    }

    @Override
    public final void onCancel() {
    }

}
