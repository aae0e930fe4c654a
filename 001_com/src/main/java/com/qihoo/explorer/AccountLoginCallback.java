package com.qihoo.explorer;

import com.qihoo.explorer.account.UserInfoCallback;
import com.qihoo.explorer.model.UserInfo;
import com.qihoo.explorer.util.ImageLoader;

final class AccountLoginCallback implements UserInfoCallback {
    final AccountActivity activity;

    AccountLoginCallback(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            ImageLoader.loadAvatar(userInfo);
            this.activity.runOnUiThread(new AccountUserUpdateTask(this, userInfo));
        }
    }
}
