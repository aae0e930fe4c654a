package com.qihoo.explorer.transport;

import com.qihoo.explorer.view.ConfirmListener;

/**
 * Back while receiving: "continue" keeps receiving, cancel leaves the screen.
 */
final class ReceiveDialogCallback implements ConfirmListener {

    final ReceiveFileActivity activity;

    ReceiveDialogCallback(ReceiveFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        activity.finish();
    }

    @Override
    public final void onConfirm() {
        // keep receiving: the dialog just closes
    }

}
