/*
 * Worker that reports the item count and deletes each item's coded path on disk. It records each
 * coded name in RecycleHelper and flushes the records once at the end. Finally it reports
 * cancellation, or completion plus the finish message.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.database.RecycleHelper;
import com.qihoo.explorer.model.RecycleModel;

import java.io.File;

final class RecycleDeleteThread extends Thread {
    final RecycleDeleteTask owner;

    RecycleDeleteThread(RecycleDeleteTask owner) {
        this.owner=owner;
    }

    @Override
    public final void run() {
        owner.handler.obtainMessage(20801, owner.recycleModels.size(), owner.taskId)
                .sendToTarget();
        for (RecycleModel recyclemodel : owner.recycleModels) {
            // Cancellation is checked only between items, so an item already being deleted is
            // finished first.
            if (owner.isCancelled()) {
                break;
            }
            File f = new File(recyclemodel.getAbsoluteCodedPath());
            owner.deleteRecursively(f);
                 // The coded name is recorded whether or not the disk delete succeeded.
                 RecycleHelper.getInstance().addPath(recyclemodel.getCodedName());
        }
        // Flushed even after cancellation, so items already handled are recorded.
        RecycleHelper.getInstance().flushPaths();
        if (owner.isCancelled()) {
            owner.handler.obtainMessage(20804, -1, owner.taskId).sendToTarget();
        } else {
            owner.handler.obtainMessage(20803, -1, owner.taskId).sendToTarget();
            owner.handler.obtainMessage(20092, -1, owner.taskId).sendToTarget();
        }

    }

}
