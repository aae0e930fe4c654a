package com.qihoo.explorer.cloud;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Any editor action starts a registration attempt.
 */
final class RegEditorListener
  implements TextView.OnEditorActionListener
{
  final RegActivity activity;

  RegEditorListener(RegActivity paramRegActivity)
  {
    this.activity = paramRegActivity;
  }

  @Override
  public final boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent)
  {
    this.activity.attemptRegister();
    // Returning false lets the default handling of the editor action still run.
    return false;
  }
}
