/*
 * Confirm opens the recycle-empty dialog that shows the size. Cancel does nothing.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.ConfirmListener;

final class RecycleDialogListener implements ConfirmListener {
    final MainActivity activity;

    RecycleDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        this.activity.showRecycleEmptyDialogWithSize();
    }

    @Override
    public final void onCancel() {
    }
}
