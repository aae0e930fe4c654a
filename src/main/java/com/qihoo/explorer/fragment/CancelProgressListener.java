/*
 * Progress-dialog listener that cancels the task with the given id through TaskManager; choosing
 * to run in background does nothing here.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ConfirmListener;

final class CancelProgressListener
  implements ConfirmListener
{
  final BrowseCategoryFragment fragment;

  CancelProgressListener(BrowseCategoryFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onCancel(int paramInt)
  {
    TaskManager.getInstance().cancelTask(paramInt);
  }

  @Override
  public final void onRunInBackground(int paramInt)
  {
  }
}
