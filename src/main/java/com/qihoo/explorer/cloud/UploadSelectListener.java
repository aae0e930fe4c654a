/*
 * Confirm listener for clearing uploads. Confirming shows progress and starts UploadClearThread.
 * Cancelling resumes the transfer service's uploads, but only when the running list is not empty.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.view.ConfirmListener;

final class UploadSelectListener
  implements ConfirmListener
{
  final UploadListActivity activity;

  UploadSelectListener(UploadListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel()
  {
    if (!this.activity.runningTasks.isEmpty())
      this.activity.transferService.resumeUploads();
  }

  @Override
  public final void onConfirm()
  {
    this.activity.showProgressDialog();
    new UploadClearThread(this).start();
  }
}
