package com.qihoo.explorer;

import com.qihoo.explorer.account.UserInfoCallback;
import com.qihoo.explorer.model.UserInfo;
import com.qihoo.explorer.util.ImageLoader;

final class MainUserInfoCallback implements UserInfoCallback {
    final MainActivity activity;

    MainUserInfoCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            ImageLoader.loadAvatar(userInfo);
            this.activity.runOnUiThread(new MainUserUpdateTask(this, userInfo));
        }
    }
}
