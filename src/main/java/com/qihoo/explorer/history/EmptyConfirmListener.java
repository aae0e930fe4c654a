package com.qihoo.explorer.history;

import com.qihoo.explorer.task.RecycleCountAction;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ConfirmListener;

/**
 * On confirm, starts the emptying task and opens the progress dialog.
 */
final class EmptyConfirmListener implements ConfirmListener {
    final HistoryActivity activity;

    EmptyConfirmListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        // The value addTask returns becomes the dialog's task id, which is later matched against
        // result messages.
        int count = TaskManager.getInstance().addTask(new RecycleCountAction());
        activity.showSelectionDialog(count);
    }

    @Override
    public final void onCancel() {
    }
}
