package com.qihoo.explorer;

import android.graphics.Bitmap;

import com.qihoo.explorer.model.UserInfo;
import com.qihoo.explorer.util.UserHelper;

/**
 * Loads the user's avatar for the settings screen off the UI thread (downloading it when refresh
 * is set), then shows it in the avatar view on the UI thread; no bitmap shows the default avatar.
 */
final class SettingAvatarLoader implements Runnable {
    final SettingActivity activity;
    private final UserInfo info;
    private final boolean refresh;

    SettingAvatarLoader(SettingActivity activity, UserInfo info, boolean refresh) {
        this.activity = activity;
        this.info = info;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        final Bitmap bitmap = UserHelper.loadAvatar(info.imgUrl, refresh);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    activity.userAvatar.setImageBitmap(bitmap);
                } else {
                    activity.userAvatar.setImageResource(R.drawable.default_avatar);
                }
            }
        });
    }
}
