/*
 * Deletes the finished upload rows and empties the activity's finished list. It then closes the
 * progress dialog and sends 1001 so the handler refreshes the views.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.database.UploadDatabase;

final class UploadDeleteThread extends Thread
{
  final UploadDeleteListener parent;

  UploadDeleteThread(UploadDeleteListener parent)
  {
    this.parent = parent;
  }

  @Override
  public final void run()
  {
    UploadDatabase.getInstance().deleteFinished();
    this.parent.activity.finishedTasks.clear();
    this.parent.activity.dismissProgressDialog();
    this.parent.activity.handler.sendEmptyMessage(1001);
  }
}
