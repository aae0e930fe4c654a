/*
 * Deletes the chosen APK paths on the worker thread and stops before the next path once the worker
 * is interrupted or the deleting flag is set. Each file actually removed is reported to the
 * activity's helper, and the browser is refreshed even after a cancel.
 */
package com.qihoo.explorer.clean;

import java.io.File;
import java.util.Iterator;
import java.util.List;

final class ApkDeleteTask implements Runnable {

    private final List paths;
    final ApkCleanDialogListener listener;

    ApkDeleteTask(ApkCleanDialogListener apkcleandialoglistener, List list) {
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
            if (file.exists() && file.delete()) {
                listener.activity.helper.deleteFile(s);
            }
        }

        listener.activity.helper.refreshBrowser();
        // Success is posted only when the run was not cancelled, so a cancelled run leaves the
        // list and dialog to the cancel listener.
        if (!listener.activity.worker.isInterrupted() && !listener.activity.deleting) {
            listener.activity.handler.sendEmptyMessage(1);
        }
    }
}
