/*
 * Confirm-dialog listener for the send screen: cancelling closes the activity, and confirming does
 * nothing.
 */
package com.qihoo.explorer.transport;

import com.qihoo.explorer.view.ConfirmListener;

final class CloseListener implements ConfirmListener {

    final SendQRActivity activity;

    CloseListener(SendQRActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        activity.finish();
    }

    @Override
    public final void onConfirm() {
    }

}
