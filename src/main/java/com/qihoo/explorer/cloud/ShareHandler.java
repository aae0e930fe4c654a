/*
 * Applies share task messages to ShareActivity on the handler's thread, sending each code to one
 * activity callback. Code 100001 carries a thumbnail bitmap for the QR file icon, which
 * ThumbnailLoadTask posts. Unknown codes are ignored.
 */
package com.qihoo.explorer.cloud;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class ShareHandler extends Handler
{
  final ShareActivity activity;

  ShareHandler(ShareActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    // 241xx answer the link request (LinkCreateThread), 242xx its cancel (ShareCancelWorker).
    switch (msg.what)
    {
    case 24201:
      this.activity.onLinkCancelled(msg);
      break;
    case 24202:
      this.activity.dismissCancelDialog(msg);
      break;
    case 24203:
      this.activity.onLinkError(msg);
      break;
    case 24101:
      this.activity.onLinkCreated(msg);
      break;
    case 24102:
      this.activity.onShareCancelled(msg);
      break;
    case 24103:
      this.activity.onShareFailed(msg);
      break;
    case 100001:
    {
      Bitmap thumbnail = (Bitmap)msg.obj;
      // A null thumbnail leaves the current icon in place.
      if (thumbnail != null)
        this.activity.qrFileIcon.setImageBitmap(thumbnail);
      break;
    }
    default:
      break;
    }
  }
}
