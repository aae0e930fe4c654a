/*
 * Startup work for the home screen: it moves the image directory into the thumbnail directory,
 * then adds the shortcut once unless the channel id is 1020.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.FileUtils2;

final class HomeStartupTask implements Runnable {

    private final HomeActivity activity;

    HomeStartupTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FileUtils2.moveImageDirToThumbDir();

        int channelId = AppUtils.getChannelId();
        if (channelId != 1020) {
            AndroidUtils.addShortcutOnce(activity);
        }
    }
}
