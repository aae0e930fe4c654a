/*
 * Confirm listener for deleting finished uploads. Confirming shows a progress dialog and starts
 * UploadDeleteThread to do the deleting. Cancelling does nothing.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.view.ConfirmListener;

final class UploadDeleteListener
  implements ConfirmListener
{
  final UploadListActivity activity;

  UploadDeleteListener(UploadListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel()
  {
  }

  @Override
  public final void onConfirm()
  {
    this.activity.showProgressDialog();
    new UploadDeleteThread(this).start();
  }
}
