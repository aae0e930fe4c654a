/*
 * Clears uploads after the user confirms. It cancels running uploads, empties the service queue,
 * deletes unfinished rows and clears the running list. It then sends 1001 to refresh and closes
 * the progress dialog.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.database.UploadDatabase;

final class UploadClearThread extends Thread
{
  final UploadSelectListener parent;

  UploadClearThread(UploadSelectListener parent)
  {
    this.parent = parent;
  }

  @Override
  public final void run()
  {
    this.parent.activity.cancelAllUploads();
    this.parent.activity.transferService.clearUploadQueue();
    UploadDatabase.getInstance().deleteUnfinished();
    this.parent.activity.runningTasks.clear();
    this.parent.activity.handler.sendEmptyMessage(1001);
    this.parent.activity.dismissProgressDialog();
  }
}
