/*
 * Runnable that calls resetStatus on UploadDatabase when it runs.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.database.UploadDatabase;

final class UploadReleaseTask
  implements Runnable
{
  final UploadListActivity activity;

  UploadReleaseTask(UploadListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    UploadDatabase.getInstance().resetStatus();
  }
}
