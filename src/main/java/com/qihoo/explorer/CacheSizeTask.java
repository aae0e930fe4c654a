/*
 * Reads the cache size and posts it to the settings handler as what 1, where SettingHandler
 * formats it into cacheSizeText.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.util.FileUtils;

final class CacheSizeTask implements Runnable {
    final SettingActivity activity;

    CacheSizeTask(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        long size = FileUtils.getCacheSize();
        activity.handler.obtainMessage(1, Long.valueOf(size)).sendToTarget();
    }
}
