package com.qihoo.explorer;

import com.qihoo.explorer.view.ActionListener;

final class MainDialogListener implements ActionListener {
    final MainActivity activity;

    MainDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Confirm does nothing here; only cancel acts, and it exits the app.
     */
    @Override
    public final void onConfirm() {
    }

    @Override
    public final void onCancel() {
        this.activity.exitApp();
    }
}
