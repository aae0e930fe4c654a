/*
 * Dispatches UI messages for the main screen. Codes 102 and 108 carry a Long that is written as a
 * size into the cache or recycle text. Codes 20821 and 20901 pass the message to the activity's
 * completion handlers. Code 21081 shows a task-completed notice.
 */
package com.qihoo.explorer;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.util.AppUtils;

final class MainHandler extends Handler {
    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 102:
                MainActivity.setSizeText((Long) msg.obj, this.activity.cacheSizeText);
                return;
            case 108:
                MainActivity.setSizeText((Long) msg.obj, this.activity.recycleSizeText);
                return;
            case 20821:
                this.activity.onRecycleEmptied(msg);
                return;
            case 20901:
                this.activity.onCacheCleaned(msg);
                return;
            case 21081:
                AppUtils.showTaskCompleted();
                return;
            default:
                return;
        }
    }
}
