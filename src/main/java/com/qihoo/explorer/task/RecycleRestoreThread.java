/*
 * Worker that restores items one by one. Each coded file is renamed back under a free form of its
 * original path. Restored coded names are recorded and the restored files are passed to a
 * FileCopyHelper. At the end it refreshes the browser, flushes the records and reports
 * cancellation or completion.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.database.RecycleHelper;
import com.qihoo.explorer.operation.FileCopyHelper;
import com.qihoo.explorer.model.RecycleModel;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;

final class RecycleRestoreThread extends Thread {
    final RecycleRestoreTask owner;

    RecycleRestoreThread(RecycleRestoreTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.handler.obtainMessage(20811, owner.recycleModels.size(), owner.taskId)
                .sendToTarget();
        RecycleHelper recycleHelper = RecycleHelper.getInstance();
        FileCopyHelper copyHelper = new FileCopyHelper();
        for (RecycleModel recyclemodel : owner.recycleModels) {
            // Stops between items on either an interrupt or the cancelled flag. The same pair
            // decides the final message.
            if (owner.worker.isInterrupted() || owner.cancelled) {
                break;
            }
            // Items whose disk path no longer exists are skipped without any message.
            if (!new File(recyclemodel.getDisk()).exists())
                continue;
            owner.handler.obtainMessage(20812, -1, owner.taskId, recyclemodel.getName())
                    .sendToTarget();
            // A name taken meanwhile gives the restore a free one (report(1).txt); the files
            // written under it, a folder's too, are indexed only when the rename succeeded.
            File restored = new File(FileUtils.getUniqueFileName(recyclemodel.getAbsolutePath()));
            if (FileUtils.renameFile(new File(recyclemodel.getAbsoluteCodedPath()), restored)) {
                recycleHelper.addPath(recyclemodel.getCodedName());
                copyHelper.copyFiles(FileUtils.listFilePaths(restored.getAbsolutePath()));
            }
        }

            // Sent after the loop even when cancelled, before refreshBrowser and flushPaths run.
            owner.handler.obtainMessage(20812, -1, owner.taskId, QihooApplication.getAppContext()
                    .getString(R.string.deling_media_data)).sendToTarget();

        // Runs after a cancel too, so files restored so far are still refreshed and recorded.
        copyHelper.refreshBrowser();
        recycleHelper.flushPaths();
        
        if (owner.worker.isInterrupted() || owner.cancelled) {
            owner.handler.obtainMessage(20814, -1, owner.taskId).sendToTarget();
        } else {
            owner.handler.obtainMessage(20813, -1, owner.taskId).sendToTarget();
            owner.handler.obtainMessage(20092, -1, owner.taskId).sendToTarget();
        }

    }

}
