/*
 * Runs one scan of a single path on the owner FileHandler, then increments the owner's finished
 * count and reports progress as count of total with that path. A storage value of "android"
 * selects scan mode -1, and any other value selects mode 1.
 */
package com.qihoo360.mobilesafe.opti.dex;

import java.util.List;

class ScanTask implements Runnable {

    private final long timestamp;
    private final String path;
    private final int flags;
    private final List items;
    private final String storage;
    final FileHandler owner;

    ScanTask(FileHandler handler, String storage, long timestamp, String path, int flags, List items) {
        this.owner = handler;
        this.storage = storage;
        this.timestamp = timestamp;
        this.path = path;
        this.flags = flags;
        this.items = items;
    }

    public void run() {
        int mode = 1;
        if (this.storage.equals("android")) {
            mode = -1;
        } else {
            mode = 1;
        }
        this.owner.scan(this.timestamp, this.path, mode, this.flags, this.items);
        this.owner.count += 1;
        this.owner.callback.onProgress(this.owner.count, this.owner.total, this.path);
    }
}
