/*
 * Dispatches main activity messages on the handler's thread. Messages 102 and 108 carry a Long
 * size, posted by MainStorageSizeTask and MainCacheSizeTask, and show it in the cache and recycle
 * bin views. Messages 20821 and 20901 go to the task progress and result handlers, and 21081 shows
 * a task-completed notification. Other codes are ignored.
 */
package com.qihoo.explorer;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.util.AppUtils;

final class MainMessageHandler extends Handler {

    final MainActivity activity;

    MainMessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 102:
                MainActivity.showSize((Long) msg.obj, this.activity.cacheSizeView);
                return;

            case 20821:
                MainActivity.handleTaskProgress(this.activity, msg);
                return;

            case 21081:
                AppUtils.showTaskCompletedNotification();
                return;

            case 20901:
                MainActivity.handleTaskResult(this.activity, msg);
                return;

            case 108:
                MainActivity.showSize((Long) msg.obj, this.activity.recycleBinSizeView);
                return;
        }
    }
}
