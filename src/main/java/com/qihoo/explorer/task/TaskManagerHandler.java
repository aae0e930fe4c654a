/*
 * Runs on the manager's handler thread. A finish message first removes its task by the id in arg2,
 * then every message goes to all listeners.
 */
package com.qihoo.explorer.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class TaskManagerHandler extends Handler {
    final TaskManager manager;
    TaskManagerHandler(TaskManager manager, Looper looper) {
        super(looper);
        this.manager=manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        // task finished: drop it from the manager
        case 20092:
            manager.cancelTask(msg.arg2);
        }
        manager.dispatchMessage(msg);
    }
}
