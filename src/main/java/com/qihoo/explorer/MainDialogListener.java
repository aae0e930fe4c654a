/*
 * Confirm does nothing, while cancel exits the app through the activity's exitApp.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.ConfirmListener;

final class MainDialogListener implements ConfirmListener {
    final MainActivity activity;

    MainDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
    }

    @Override
    public final void onCancel() {
        this.activity.exitApp();
    }
}
