package com.qihoo.explorer;

import com.qihoo.explorer.util.FileUtils;

final class ElapsedTimeReporter implements Runnable {
    final MainActivity activity;

    ElapsedTimeReporter(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        long cacheSize = FileUtils.getCacheSize();
        // Message 102 carries the cache size, boxed as a Long, to the activity's handler.
        this.activity.handler.obtainMessage(102, Long.valueOf(cacheSize)).sendToTarget();
    }
}
