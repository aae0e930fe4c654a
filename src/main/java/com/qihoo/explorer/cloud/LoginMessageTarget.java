package com.qihoo.explorer.cloud;

import android.os.Message;

import com.qihoo.explorer.task.TaskListener;

/**
 * Sends login task messages on to the login activity's handler.
 */
final class LoginMessageTarget
  implements TaskListener
{
  final LoginActivity activity;

  LoginMessageTarget(LoginActivity paramLoginActivity)
  {
    this.activity = paramLoginActivity;
  }

  @Override
  public final String getName()
  {
    return "LoginActivity";
  }

  @Override
  public final void onMessage(Message paramMessage)
  {
    // The fields are copied into a new message, since the original belongs to the sender.
    this.activity.handler.obtainMessage(paramMessage.what, paramMessage.arg1, paramMessage.arg2, paramMessage.obj).sendToTarget();
  }
}
