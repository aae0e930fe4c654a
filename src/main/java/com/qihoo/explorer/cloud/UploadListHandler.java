/*
 * Handles the upload list screen's messages. Only code 1001 has an effect: it refreshes the views.
 * Every other code is ignored.
 */
package com.qihoo.explorer.cloud;

import android.os.Handler;
import android.os.Message;

final class UploadListHandler extends Handler
{
  final UploadListActivity activity;

  UploadListHandler(UploadListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 1001:
      this.activity.refreshViews();
      break;
    default:
      break;
    }
  }
}
