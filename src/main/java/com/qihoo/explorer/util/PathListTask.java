/*
 * Adds each path in the list to the last-scan database, then sends one change notification for the
 * whole batch.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.database.ScanLastDatabase;

import java.util.List;

final class PathListTask implements Runnable {
    private final List paths;

    PathListTask(List paths) {
        this.paths = paths;
    }

    @Override
    public final void run() {
        ScanLastDatabase db = ScanLastDatabase.defaultDbName();
        for (String path : (List<String>) paths) {
            db.addFile(path);
        }
        db.notifyChanged();
    }
}
