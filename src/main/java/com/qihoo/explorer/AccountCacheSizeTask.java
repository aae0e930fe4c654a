/*
 * Reads the cache size and posts it to the account screen's handler as message what 1, with the
 * size boxed as a Long in obj.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.util.FileUtils;

final class AccountCacheSizeTask implements Runnable {
    final AccountActivity activity;

    AccountCacheSizeTask(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        long size = FileUtils.getCacheSize();
        activity.handler.obtainMessage(1, Long.valueOf(size)).sendToTarget();
    }
}
