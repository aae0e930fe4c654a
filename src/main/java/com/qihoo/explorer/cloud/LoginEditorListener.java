/*
 * Any editor action on the field starts a login attempt. Returning false leaves the action
 * unconsumed, so the default handling still runs.
 */
package com.qihoo.explorer.cloud;

import android.view.KeyEvent;
import android.widget.TextView;

final class LoginEditorListener
  implements TextView.OnEditorActionListener
{
  final LoginActivity activity;

  LoginEditorListener(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
  {
    this.activity.attemptLogin();
    return false;
  }
}
