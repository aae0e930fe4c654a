/*
 * Forwards task messages to MainActivity's uiHandler, naming itself "MainActivity" to the task
 * system.
 */
package com.qihoo.explorer;

import android.os.Message;

import com.qihoo.explorer.task.TaskListener;

final class MainActivityMessageSink implements TaskListener {
    final MainActivity activity;

    MainActivityMessageSink(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final String getName() {
        return "MainActivity";
    }

    @Override
    public final void onMessage(Message message) {
        // Builds a new message from what, arg1, arg2 and obj and queues it on the handler's
        // thread.
        activity.uiHandler.obtainMessage(message.what, message.arg1, message.arg2, message.obj).sendToTarget();
    }
}
