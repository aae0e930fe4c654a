package com.qihoo.explorer;

import com.qihoo.explorer.util.UserHelper;
import com.qihoo.explorer.view.ConfirmListener;

/**
 * Logout confirm of the settings screen: signs out, then repaints the account rows as logged out.
 */
final class SettingLogoutListener implements ConfirmListener {
    final SettingActivity activity;

    SettingLogoutListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        UserHelper.logout();
        activity.refreshUserInfo();
    }

    @Override
    public final void onCancel() {
        // Cancelling keeps the account signed in.
    }
}
