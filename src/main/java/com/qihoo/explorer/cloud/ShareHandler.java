package com.qihoo.explorer.cloud;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Handles link, share and thumbnail results for the share screen.
 */
final class ShareHandler extends Handler
{
  final ShareActivity activity;

  ShareHandler(ShareActivity paramShareActivity)
  {
    this.activity = paramShareActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    // 241xx answer the link request (LinkCreateThread), 242xx its cancel (ShareCancelWorker).
    switch (paramMessage.what)
    {
    case 24201:
      this.activity.onLinkCancelled(paramMessage);
      break;
    case 24202:
      this.activity.dismissCancelDialog(paramMessage);
      break;
    case 24203:
      this.activity.onLinkError(paramMessage);
      break;
    case 24101:
      this.activity.onLinkCreated(paramMessage);
      break;
    case 24102:
      this.activity.onShareCancelled(paramMessage);
      break;
    case 24103:
      this.activity.onShareFailed(paramMessage);
      break;
    // A thumbnail message carries the bitmap; a null one leaves the current icon in place.
    case 100001:
    {
      Bitmap localBitmap = (Bitmap)paramMessage.obj;
      if (localBitmap != null)
        this.activity.qrFileIcon.setImageBitmap(localBitmap);
      break;
    }
    default:
      break;
    }
  }
}
