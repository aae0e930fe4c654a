package com.qihoo.explorer;

import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;

final class RenameConfirmListener implements com.qihoo.explorer.view.ProgressListener {
    final AlbumActivity activity;

    RenameConfirmListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(int taskId) {
        // Cancel stops the task, then resets the UI and refreshes.
        TaskManager.getInstance().cancelTask(taskId);
        AndroidUtils.showToast(R.string.rename_canceled);
        activity.exitEditMode();
        activity.refreshView();
    }

    @Override
    public final void onBackground(int taskId) {
        // The UI is reset before the task is paused and the notification posted.
        activity.exitEditMode();
        activity.refreshView();
        TaskManager.getInstance().pauseTask(taskId);
        AppUtils.showBackgroundTaskNotification(activity);
    }
}
