package com.qihoo.explorer.cloud;

import com.qihoo.explorer.view.OnSubmitListener;

/**
 * Submits the registration form when the dialog confirms, if there is a form.
 */
final class RegDialogListener
  implements OnSubmitListener
{
  final RegActivity activity;

  RegDialogListener(RegActivity paramRegActivity)
  {
    this.activity = paramRegActivity;
  }

  @Override
  public final void onSubmit()
  {
    if (this.activity.form != null)
      this.activity.form.submit();
  }
}
