/*
 * Receives user info for the main screen, starts loading the avatar, and hands the data to a
 * LoginUserUpdateTask that runs on the UI thread.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.callback.UserInfoCallback;
import com.qihoo.explorer.model.UserInfo;
import com.qihoo.explorer.util.UserHelper;

final class MainUserInfoCallback implements UserInfoCallback {
    final MainActivity activity;

    MainUserInfoCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUserInfo(UserInfo userInfo) {
        // Null user info is ignored.
        if (userInfo != null) {
            UserHelper.loadAvatar(userInfo.imgUrl, true);
            this.activity.runOnUiThread(new LoginUserUpdateTask(this, userInfo));
        }
    }
}
