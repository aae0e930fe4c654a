/*
 * Confirm opens the cache-clean dialog that shows the size. Cancel does nothing.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.ConfirmListener;

final class CleanDialogListener implements ConfirmListener {
    final MainActivity activity;

    CleanDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        this.activity.showCacheCleanDialogWithSize();
    }

    @Override
    public final void onCancel() {
    }
}
