/*
 * Handles the choose-path screen's messages for ChoosePathActivity. Most codes map one to one onto
 * activity callbacks for loading folders from the database, loading them from the network, and
 * creating folders. Code 1001 instead closes the load dialog and moves on to the upload list.
 * Unknown codes are ignored.
 */
package com.qihoo.explorer.cloud;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.service.TransferService;
import com.qihoo.explorer.util.AppUtils;

final class ChoosePathHandler extends Handler
{
  final ChoosePathActivity activity;

  ChoosePathHandler(ChoosePathActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 1001:
    {
      // The dialog may never have been built or may already be closed, so it is dismissed only
      // when it exists and is showing.
      if ((this.activity.loadPathDialog != null) && (this.activity.loadPathDialog.isShowing()))
        this.activity.loadPathDialog.dismiss();
      // The transfer service is started before the upload list opens. finish then takes this
      // screen off the back stack.
      this.activity.startService(new Intent(this.activity, TransferService.class));
      this.activity.startActivity(new Intent(this.activity, UploadListActivity.class));
      this.activity.finish();
      break;
    }
    case 21081:
      AppUtils.showTaskCompleted();
      break;
    case 22202:
      this.activity.onFolderDbLoading(msg);
      break;
    case 22205:
      this.activity.onFolderDbLoaded(msg);
      break;
    case 22305:
      this.activity.onNetFolderLoaded(msg);
      break;
    case 22306:
      this.activity.handleNetListError(msg);
      break;
    case 22307:
      this.activity.onNetListEmpty(msg);
      break;
    case 22807:
      this.activity.handleCreateFolderResult(msg);
      break;
    case 22831:
      this.activity.handleCreateFolderError(msg);
      break;
    default:
      break;
    }
  }
}
