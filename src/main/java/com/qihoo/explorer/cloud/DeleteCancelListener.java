/*
 * Progress-dialog listener for a gallery delete. Cancelling stops the task with that id through
 * TaskManager and shows the delete-cancelled toast. Sending it to the background does nothing.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ProgressListener;

final class DeleteCancelListener
  implements ProgressListener
{
  final GalleryActivity activity;

  DeleteCancelListener(GalleryActivity activity)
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
    AndroidUtils.showToast(R.string.del_canceled);
  }
}
