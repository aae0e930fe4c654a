/*
 * Handles the clean-cache progress dialog. Cancelling refreshes the shown cache size, cancels the
 * task and shows a cancelled toast. Running it in the background pauses the task and shows a
 * background-task notification.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.view.ProgressListener;

final class MainCleanCacheDialogListener implements ProgressListener {

  final MainActivity activity;

  MainCleanCacheDialogListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCanceled(int taskId) {
    activity.refreshCacheSize();
    TaskManager.getInstance().cancelTask(taskId);
    AndroidUtils.showToast(R.string.setting_clean_cache_canceled);
  }

  @Override
  public void onRunInBackground(int taskId) {
    TaskManager.getInstance().pauseTask(taskId);
    AppUtils.showBackgroundTaskNotification(activity);
  }
}
