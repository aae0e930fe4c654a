/*
 * Deletes the chosen cache paths on the worker thread, stopping before the next path once the
 * worker is interrupted or the deleting flag is set. It posts message 1 to the activity's handler
 * only if the run was not cancelled.
 */
package com.qihoo.explorer.clean;

import java.io.File;
import java.util.Iterator;
import java.util.List;

final class CacheDeleteTask implements Runnable {

    private final List paths;
    final CacheCleanDialogListener listener;

    CacheDeleteTask(CacheCleanDialogListener apkcleandialoglistener, List list) {
        listener = apkcleandialoglistener;
        paths = list;
    }

    public final void run() {
        for (Iterator iterator = paths.iterator(); iterator.hasNext();) {
            String s = (String)iterator.next();
            if (listener.activity.worker.isInterrupted() || listener.activity.deleting) {
                break;
            }
            File file = new File(s);
            if (file.exists()) {
            	// Only the file itself is removed; no helper record or browser refresh follows,
            	// unlike the APK task.
            	file.delete();
            }
        }

        if (!listener.activity.worker.isInterrupted() && !listener.activity.deleting) {
            listener.activity.handler.sendEmptyMessage(1);
        }
    }
}
