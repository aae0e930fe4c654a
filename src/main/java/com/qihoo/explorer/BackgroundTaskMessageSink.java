/*
 * Copies each task message's what, arg1, arg2 and obj into a new message from the background task
 * activity's handler and sends it there; getName reports that activity's name.
 */
package com.qihoo.explorer;

import android.os.Message;

import com.qihoo.explorer.task.TaskListener;

final class BackgroundTaskMessageSink implements TaskListener {
    final BackgroundTaskActivity activity;

    BackgroundTaskMessageSink(BackgroundTaskActivity activity){
        this.activity = activity;
    }
    @Override
    public final void onMessage(Message msg) {
        activity.handler.obtainMessage(msg.what,msg.arg1,msg.arg2,msg.obj).sendToTarget();
    }

    @Override
    public final String getName() {
        return "BackgroundTaskActivity";
    }
}
