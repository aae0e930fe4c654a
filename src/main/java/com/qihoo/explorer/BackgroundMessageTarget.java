/*
 * Relays task messages to BackgroundTaskActivity's handler, which decides when to refresh the task
 * list.
 */
package com.qihoo.explorer;

import android.os.Message;

import com.qihoo.explorer.task.TaskListener;

final class BackgroundMessageTarget implements TaskListener {
    final BackgroundTaskActivity activity;

    BackgroundMessageTarget(BackgroundTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final String getName() {
        return "BackgroundTaskActivity";
    }

    @Override
    public final void onMessage(Message message) {
        // Copies only what, arg1, arg2 and obj into a newly obtained message before queueing it.
        this.activity.handler.obtainMessage(message.what, message.arg1, message.arg2, message.obj).sendToTarget();
    }
}
