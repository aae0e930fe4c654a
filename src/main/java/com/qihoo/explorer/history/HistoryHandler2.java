/*
 * Copies each incoming task message's what, arg1, arg2 and obj into a fresh message taken from the
 * activity's handler and sends it, so the activity handles it on that handler's thread; the
 * listener reports the activity's tag as its name.
 */
package com.qihoo.explorer.history;

import android.os.Message;

import com.qihoo.explorer.task.TaskListener;

/**
 * Relays messages to HistoryActivity's handler, registered under the activity's own tag.
 */
final class HistoryHandler2 implements TaskListener {
    final HistoryActivity activity;

    HistoryHandler2(HistoryActivity historyactivity) {
        super();
        activity = historyactivity;
    }

    @Override
    public final String getName() {
        return activity.tag;
    }

    @Override
    public final void onMessage(Message message) {
        activity.handler.obtainMessage(message.what, message.arg1, message.arg2, message.obj).sendToTarget();
    }
}
