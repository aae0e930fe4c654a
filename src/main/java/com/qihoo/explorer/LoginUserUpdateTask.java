package com.qihoo.explorer;

import com.qihoo.explorer.model.UserInfo;

/**
 * Runnable that passes the user info from the main callback on to the main activity's
 * updateActionBarUser when run.
 */
final class LoginUserUpdateTask implements Runnable {
    final MainUserInfoCallback owner;
    private final UserInfo info;

    LoginUserUpdateTask(MainUserInfoCallback mUserInfoCallback, UserInfo info) {
        this.owner = mUserInfoCallback;
        this.info = info;
    }

    @Override
    public final void run() {
        this.owner.activity.updateActionBarUser(this.info, true);
    }
}
