/*
 * Progress-dialog listener for a copy task. Cancel stops the task, shows the copy-canceled toast
 * and releases the fragment's media receiver. Run in background releases the receiver first, moves
 * the task to TaskManager's background mode and posts the background-task notification. Both paths
 * call isCategoryBusy and ignore its result.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ToastUtil;
import com.qihoo.explorer.view.ConfirmListener;

final class CopyActionListener
  implements ConfirmListener
{
  final BrowseCategoryFragment fragment;

  CopyActionListener(BrowseCategoryFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onCancel(int paramInt)
  {
    TaskManager.getInstance().cancelTask(paramInt);
    ToastUtil.showToast(R.string.copy_canceled);
    this.fragment.unregisterMediaReceiver();
    this.fragment.isCategoryBusy();
  }

  @Override
  public final void onRunInBackground(int paramInt)
  {
    this.fragment.unregisterMediaReceiver();
    this.fragment.isCategoryBusy();
    TaskManager.getInstance().runInBackground(paramInt);
    AppUtils.showBackgroundTaskNotification(this.fragment.activity);
  }
}
