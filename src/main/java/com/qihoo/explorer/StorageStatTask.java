package com.qihoo.explorer;

import com.qihoo.explorer.util.RecycleHelper;

final class StorageStatTask implements Runnable {
    final MainActivity activity;

    StorageStatTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // Message 108 carries the size of the recycle bins of all volumes, shown as the recycle size.
        this.activity.handler.obtainMessage(108, Long.valueOf(RecycleHelper.getTotalSize())).sendToTarget();
    }
}
