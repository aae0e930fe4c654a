package com.qihoo.explorer.cloud;

import java.util.ArrayList;

import com.qihoo.explorer.database.UploadDatabase;

/**
 * Loads the upload records, shows them, then hands the active uploads to the transfer service.
 */
final class UploadLoadThread extends Thread
{
  final UploadListActivity activity;

  UploadLoadThread(UploadListActivity paramUploadListActivity)
  {
    this.activity = paramUploadListActivity;
  }

  @Override
  public final void run()
  {
    UploadDatabase localUploadDatabase = UploadDatabase.getInstance();
    this.activity.runningTasks.addAll(localUploadDatabase.queryNotFinished());
    this.activity.finishedTasks.addAll(localUploadDatabase.queryFinishedRecent());
    // The list is redrawn before the retry and active queries run, so the records show up sooner.
    this.activity.handler.sendEmptyMessage(1001);
    this.activity.pendingRetryTasks.addAll(localUploadDatabase.queryUnfinished());
    ArrayList localArrayList = new ArrayList(localUploadDatabase.queryActive());
    this.activity.transferService.addUploadTasks(localArrayList);
    this.activity.setUploadListener(new TransportProgressListener(this.activity));
  }
}
