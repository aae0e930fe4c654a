package com.qihoo.explorer.update;

import com.qihoo.explorer.view.ActionListener;

final class UpdateDialogListener implements ActionListener {
    final UpdateChecker owner;

    UpdateDialogListener(UpdateChecker checker) {
        owner = checker;
    }

    @Override
    public final void onConfirm() {
        owner.cleanupAndCheck();
    }

    @Override
    public final void onCancel() {
        owner.prefs.markChecked();
        UpdateChecker.busy = false;
    }
}
