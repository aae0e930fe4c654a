package com.qihoo.explorer.fragment;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.view.ProgressListener;

/**
 * Progress-dialog callbacks for a cloud rename task. Sending it to the background leaves selection
 * mode, registers the media receiver, pauses the task by id and shows a background-task
 * notification. Cancelling cancels the task by id, shows the rename-cancelled toast and then
 * performs the same two fragment steps, so either choice returns the view to browsing.
 */
final class RenameDialogListener implements ProgressListener {
    final BrowseCloudFragment fragment;

    RenameDialogListener(BrowseCloudFragment browsecloudfragment) {
        this.fragment = browsecloudfragment;
    }

    @Override  // com.qihoo.explorer.view.ProgressListener
    public final void onBackground(int taskId) {
        this.fragment.exitSelectMode();
        this.fragment.registerMediaReceiver();
        TaskManager.getInstance().pauseTask(taskId);
        AppUtils.showBackgroundTaskNotification(this.fragment.activity);
    }

    @Override  // com.qihoo.explorer.view.ProgressListener
    public final void onCancel(int taskId) {
        TaskManager.getInstance().cancelTask(taskId);
        AndroidUtils.showToast(R.string.rename_canceled);
        this.fragment.exitSelectMode();
        this.fragment.registerMediaReceiver();
    }
}
