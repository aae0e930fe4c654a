/*
 * Passes each task message on to AlbumActivity's messageHandler, so that work reported from task
 * threads is handled on that handler's thread.
 */
package com.qihoo.explorer;

import android.os.Message;

import com.qihoo.explorer.task.TaskListener;

/**
 * 把任务消息转发给 AlbumActivity 的消息处理器
 */
final class AlbumMessageTarget implements TaskListener {
    final AlbumActivity activity;

    AlbumMessageTarget(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final String getName() {
        return "AlbumActivity";
    }

    @Override
    public final void onMessage(Message message) {
        // A new message is built from what, arg1, arg2 and obj only; any Bundle data is not
        // carried over.
        this.activity.messageHandler.obtainMessage(message.what, message.arg1,
                message.arg2, message.obj).sendToTarget();
    }
}
