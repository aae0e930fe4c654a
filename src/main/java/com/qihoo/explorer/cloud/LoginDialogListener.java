package com.qihoo.explorer.cloud;

import com.qihoo.explorer.view.OnSubmitListener;

/**
 * Submits the login form when the dialog confirms.
 */
final class LoginDialogListener
  implements OnSubmitListener
{
  final LoginActivity activity;

  LoginDialogListener(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onSubmit()
  {
    this.activity.attemptLogin();
  }
}
