/*
 * Startup work for the home screen: moves the image cache directory, then shows the startup toast
 * unless the channel id equals 1020.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.FileCacheHelper;
import com.qihoo.explorer.util.ToastUtil;

final class HomeInitRunnable implements Runnable {
    final HomeActivity activity;

    HomeInitRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        FileCacheHelper.migrateImageDir();
        if (AppUtils.getChannelId() != 1020) {
            ToastUtil.showStartupToast(this.activity);
        }
    }
}
