/*
 * Progress-dialog listener for registration. Cancelling stops the task with that id through
 * TaskManager and shows the registration-cancelled toast. Sending it to the background does
 * nothing.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ProgressListener;

final class RegCancelListener
  implements ProgressListener
{
  final RegActivity activity;

  RegCancelListener(RegActivity activity)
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
    AndroidUtils.showToast(R.string.reg_canceled);
  }
}
