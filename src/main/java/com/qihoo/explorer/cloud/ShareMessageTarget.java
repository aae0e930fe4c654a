/*
 * Task listener registered as "ShareActivity". It copies each message's what, arg1, arg2 and obj
 * onto the activity's handler, so the message is handled on that handler's thread.
 */
package com.qihoo.explorer.cloud;

import android.os.Message;

import com.qihoo.explorer.task.TaskListener;

final class ShareMessageTarget
  implements TaskListener
{
  final ShareActivity activity;

  ShareMessageTarget(ShareActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final String getName()
  {
    return "ShareActivity";
  }

  @Override
  public final void onMessage(Message msg)
  {
    this.activity.handler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
  }
}
