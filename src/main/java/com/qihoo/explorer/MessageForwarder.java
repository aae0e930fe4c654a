/*
 * Registered under the listener name MainActivity. It copies each task message's what, arg1, arg2
 * and obj into a new message on the activity's handler.
 */
package com.qihoo.explorer;

import android.os.Message;

import com.qihoo.explorer.task.TaskListener;

final class MessageForwarder implements TaskListener {
    final MainActivity activity;

    MessageForwarder(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final String getName() {
        return "MainActivity";
    }

    @Override
    public final void onMessage(Message msg) {
        // The incoming Message itself is not re-sent; its fields go into a new message for the
        // handler.
        this.activity.handler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
    }
}
