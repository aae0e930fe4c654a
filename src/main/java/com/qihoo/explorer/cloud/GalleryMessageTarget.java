/*
 * Task listener registered as "GalleryActivity". It copies each message's what, arg1, arg2 and obj
 * onto the activity's handler, so the message is handled on that handler's thread.
 */
package com.qihoo.explorer.cloud;

import android.os.Message;

import com.qihoo.explorer.task.TaskListener;

final class GalleryMessageTarget
  implements TaskListener
{
  final GalleryActivity activity;

  GalleryMessageTarget(GalleryActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final String getName()
  {
    return "GalleryActivity";
  }

  @Override
  public final void onMessage(Message msg)
  {
    this.activity.handler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
  }
}
