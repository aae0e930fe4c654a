/*
 * Progress-dialog listener for stopping a share. Cancelling stops the task with that id through
 * TaskManager and shows the is_stop_suc toast. Sending it to the background does nothing.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ProgressListener;

final class ShareStopConfirmListener
  implements ProgressListener
{
  final ShareActivity activity;

  ShareStopConfirmListener(ShareActivity activity)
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
