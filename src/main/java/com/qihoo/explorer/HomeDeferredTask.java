/*
 * Runnable that adds the media shortcuts for the home activity when it runs.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.util.AndroidUtils;

final class HomeDeferredTask implements Runnable {

    private final HomeActivity activity;

    HomeDeferredTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AndroidUtils.addMediaShortcuts(activity);
    }
}
