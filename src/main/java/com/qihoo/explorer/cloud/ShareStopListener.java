/*
 * Behaves the same as ShareStopConfirmListener. Cancelling stops the task with that id through
 * TaskManager and shows the is_stop_suc toast, and background does nothing.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ProgressListener;

final class ShareStopListener
  implements ProgressListener
{
  final ShareActivity activity;

  ShareStopListener(ShareActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onBackground(int taskId)
  {
  }

  @Override
  public final void onCancel(int taskId)
  {
    TaskManager.getInstance().cancelTask(taskId);
    AndroidUtils.showToast(R.string.is_stop_suc);
  }
}
