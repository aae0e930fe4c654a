/*
 * Any editor action on the field starts a registration attempt. Returning false leaves the action
 * unconsumed, so the default handling still runs.
 */
package com.qihoo.explorer.cloud;

import android.view.KeyEvent;
import android.widget.TextView;

final class RegEditorListener
  implements TextView.OnEditorActionListener
{
  final RegActivity activity;

  RegEditorListener(RegActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
  {
    this.activity.attemptRegister();
    return false;
  }
}
