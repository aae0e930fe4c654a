package com.qihoo.explorer.cloud;

import com.qihoo.explorer.view.OnSubmitListener;

/**
 * Submits the login form when the dialog confirms; nothing happens if there is no form.
 */
final class LoginDialogListener
  implements OnSubmitListener
{
  final LoginActivity activity;

  LoginDialogListener(LoginActivity paramLoginActivity)
  {
    this.activity = paramLoginActivity;
  }

  @Override
  public final void onSubmit()
  {
    if (this.activity.form != null)
      this.activity.form.submit();
  }
}
