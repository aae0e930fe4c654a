/*
 * Adds one path to the last-scan database, then calls notifyChanged once.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.database.ScanLastDatabase;

final class PathTask implements Runnable {
    private final String path;

    PathTask(String path) {
        this.path = path;
    }

    @Override
    public final void run() {
        ScanLastDatabase db = ScanLastDatabase.defaultDbName();
        db.addFile(path);
        db.notifyChanged();
    }
}
