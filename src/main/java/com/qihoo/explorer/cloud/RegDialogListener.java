package com.qihoo.explorer.cloud;

import com.qihoo.explorer.view.OnSubmitListener;

/**
 * Submits the registration form when the dialog confirms.
 */
final class RegDialogListener
  implements OnSubmitListener
{
  final RegActivity activity;

  RegDialogListener(RegActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onSubmit()
  {
    this.activity.attemptRegister();
  }
}
