/*
 * Handles the update-checking dialog's buttons: cancel sets the checker's cancelled flag, while OK
 * does nothing.
 */
package com.qihoo.explorer.update;

import com.qihoo.explorer.view.ConfirmListener;

final class CheckingDialogListener implements ConfirmListener {
    final UpdateChecker owner;

    CheckingDialogListener(UpdateChecker checker) {
        owner = checker;
    }

    @Override
    public final void onCancel(int buttonId) {
        owner.cancelled = true;
    }

    @Override
    public final void onOk(int i) {
    }
}
