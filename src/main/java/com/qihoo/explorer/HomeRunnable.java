/*
 * When run, shows the home-screen toast for the activity.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.util.ToastUtil;

final class HomeRunnable implements Runnable {
    final HomeActivity activity;

    HomeRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ToastUtil.showHomeToast(this.activity);
    }
}
