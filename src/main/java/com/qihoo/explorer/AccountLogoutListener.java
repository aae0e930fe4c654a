package com.qihoo.explorer;

import com.qihoo.explorer.util.UserHelper;
import com.qihoo.explorer.view.ConfirmListener;

/**
 * Logout confirm of the account screen: signs out, then redraws the screen as logged out.
 */
final class AccountLogoutListener implements ConfirmListener {
    final AccountActivity activity;

    AccountLogoutListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        UserHelper.logout();
        activity.refreshUserState();
    }

    @Override
    public final void onCancel() {
        // Cancelling keeps the account signed in.
    }
}
