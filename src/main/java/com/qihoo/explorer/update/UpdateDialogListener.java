/*
 * Connects the update dialog to UpdateHelper. Confirm installs or downloads, and cancel schedules
 * the next check and clears the static sUpdating flag.
 */
package com.qihoo.explorer.update;

import com.qihoo.explorer.view.ConfirmListener;

final class UpdateDialogListener implements ConfirmListener {
    final UpdateHelper owner;

    UpdateDialogListener(UpdateHelper checker) {
        owner = checker;
    }

    @Override
    public final void onConfirm() {
        owner.installOrDownload();
    }

    @Override
    public final void onCancel() {
        owner.updateController.scheduleNextCheck();
        UpdateHelper.sUpdating = false;
    }
}
