package com.qihoo.explorer;

import com.qihoo.explorer.view.ActionListener;

final class RecycleDialogListener implements ActionListener {
    final MainActivity activity;

    RecycleDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Confirm hands off to the main activity; cancel is left as an empty no-op.
     */
    @Override
    public final void onConfirm() {
        MainActivity.access$2100(this.activity);
    }

    @Override
    public final void onCancel() {
    }
}
