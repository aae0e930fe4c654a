package com.qihoo.explorer;

import com.qihoo.explorer.view.ActionListener;

final class CleanDialogListener implements ActionListener {
    final MainActivity activity;

    CleanDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Confirm hands off to the main activity; cancel does nothing.
     */
    @Override
    public final void onConfirm() {
        MainActivity.access$2000(this.activity);
    }

    @Override
    public final void onCancel() {
    }
}
