/*
 * Progress dialog callbacks that cancel the task on cancel; sending it to the background does
 * nothing, not even pausing it.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ProgressListener;

final class ProgressDialogListener
implements ProgressListener {
    final BrowseDirFragment context;

    ProgressDialogListener(BrowseDirFragment browseDirFragment) {
        this.context = browseDirFragment;
    }

    @Override
    public final void onBackground(int taskID) {
    }

    @Override
    public final void onCancel(int taskID) {
        TaskManager.getInstance().cancelTask(taskID);
    }
}
