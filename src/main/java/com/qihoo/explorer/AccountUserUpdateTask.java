package com.qihoo.explorer;

import com.qihoo.explorer.model.UserInfo;

/**
 * Runnable that passes the user info from the login callback on to the account activity's
 * showUserInfo.
 */
final class AccountUserUpdateTask implements Runnable {
    final AccountLoginCallback owner;
    private final UserInfo info;

    AccountUserUpdateTask(AccountLoginCallback mUserInfoCallback, UserInfo info) {
        this.owner = mUserInfoCallback;
        this.info = info;
    }

    @Override
    public final void run() {
        this.owner.activity.showUserInfo(this.info, true);
    }
}
