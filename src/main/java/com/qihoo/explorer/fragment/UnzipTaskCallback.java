/*
 * Progress dialog callbacks for an extraction task. Cancel stops the extraction, shows a canceled
 * toast and cancels the task by id; background pauses the task in TaskManager and shows the
 * background-task notification.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ArchiveUtils;

final class UnzipTaskCallback
    implements com.qihoo.explorer.view.UnzipProgressListener
{
    final BrowseCategoryFragment fragment;

    UnzipTaskCallback(BrowseCategoryFragment bcf)
    {
        fragment = bcf;
    }

    @Override
    public final void onCancel(int taskId)
    {
        ArchiveUtils.cancelExtract();
        AndroidUtils.showToast(fragment.activity, R.string.unzip_canceled);
        TaskManager.getInstance().cancelTask(taskId);
    }

    @Override
    public final void onBackground(int taskId)
    {
        TaskManager.getInstance().pauseTask(taskId);
        AppUtils.showBackgroundTaskNotification(fragment.activity);
    }
}
