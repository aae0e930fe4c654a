/*
 * Fills the upload list screen from UploadDatabase on its own thread. It loads running, finished,
 * retry and active tasks, hands the active ones to the transfer service, and then attaches a
 * progress listener.
 */
package com.qihoo.explorer.cloud;

import java.util.ArrayList;

import com.qihoo.explorer.database.UploadDatabase;

final class UploadLoadThread extends Thread
{
  final UploadListActivity activity;

  UploadLoadThread(UploadListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    UploadDatabase db = UploadDatabase.getInstance();
    this.activity.runningTasks.addAll(db.queryNotFinished());
    this.activity.finishedTasks.addAll(db.queryFinishedRecent());
    // The refresh is requested once the running and finished lists are filled, before the retry
    // list and service queue, so the list appears without waiting for the rest.
    this.activity.handler.sendEmptyMessage(1001);
    this.activity.pendingRetryTasks.addAll(db.queryUnfinished());
    ArrayList activeTasks = new ArrayList(db.queryActive());
    this.activity.transferService.addUploadTasks(activeTasks);
    this.activity.setUploadListener(new TransportProgressListener(this.activity));
  }
}
