/*
 * Routes the dialog's confirm action to SettingActivity.confirmClearCache for its activity;
 * cancelling takes no action.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.ActionListener;

final class ClearCacheDialogListener implements ActionListener {
    final SettingActivity activity;

    ClearCacheDialogListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void onConfirm() {
        SettingActivity.confirmClearCache(activity);
    }

    @Override
	public final void onCancel() {
    }
}
