/*
 * Deletes a task's files on a worker thread, reporting to the task's handler as it goes. When
 * cleanup is needed it only deletes the task's paths. Otherwise each path goes through
 * RecycleBinUtils.moveIntoBin, then progress, a failure count and any oversized items are sent as
 * messages. Finally the bin entries for the processed paths are recorded, and the bin is flushed
 * or trimmed. Progress is shared through the task's progress field, and its handler receives every
 * message.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.data.RecycleHelper;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.model.RecycleModel;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.RecycleBinUtils;
import com.qihoo.explorer.util.SdCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class DeleteTaskRunner implements Runnable {

    final FileDeleteTask task;

    DeleteTaskRunner(final FileDeleteTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (task.needsCleanup()) {
            task.deleteFiles(task.paths);
            return;
        }
        // Recycling needs the global switch on and a non-permanent task; only then are oversized
        // files split off and left untouched.
        final boolean toRecycle = BrowseBaseFragment.recycleEnabled && !task.permanent;
        List<String> oversizedItems = new ArrayList<String>();
        List<String> paths = new ArrayList<String>(task.paths);
        if (toRecycle) {
            oversizedItems = RecycleBinUtils.filterOversizedFiles(paths);
            paths = RecycleBinUtils.excludeItems(paths, oversizedItems);
        }
        int progress = 0;
        final int total = paths.size();
        // One progress message per item below 100 paths, otherwise every second item; for 250
        // paths that is 125 messages.
        int degree = 1;
        if (total < 100) {
            degree = 1;
        } else {
            degree = 2;
        }
        for (final String path : paths) {
            if (task.isCancelled()) {
                break;
            }
            ++progress;
            File file = new File(path);
            if (file.exists() && file.canWrite()) {
                int flags = toRecycle ? 0 : 8;
                if (RecycleBinUtils.moveIntoBin(SdCardUtils.findVolumeRoot(file.getAbsolutePath()), file, flags)) {
                    RecycleHelper.getInstance().flushModels();
                }
            }
            if (progress % degree == 0) {
                // Capped at 98 so 99 and 100 stay reserved for the check and result steps; for
                // example, 3 of 4 paths gives 75.
                int percent = Math.min(98, progress * 100 / total);
                task.progress = percent;
                // progress
                task.handler.obtainMessage(20103, percent, task.taskId, path).sendToTarget();
            }
        }

        if (!task.isCancelled()) {
            task.progress = 99;
            task.handler.obtainMessage(
                    20103,
                    task.progress,
                    task.taskId,
                    QihooApplication.getAppContext().getString(R.string.deling_check_data)
            ).sendToTarget();

            // A path counts as failed if it still exists, which also covers files skipped above
            // for not existing or not being writable.
            int failCount = 0;
            for (final String path : paths) {
                final File mark = new File(path);
                if (mark.exists()) {
                    ++failCount;
                }
            }
            task.progress = 100;
            // result with the failure count
            task.handler.obtainMessage(
                    20102,
                    failCount,
                    task.taskId,
                    !oversizedItems.isEmpty()
            ).sendToTarget();
            // items left out of the recycle bin
            task.handler.obtainMessage(20104, -1, task.taskId, oversizedItems).sendToTarget();
        } else {
            // A progress and argument of -1 signal cancellation to the handler.
            task.progress = -1;
            task.handler.obtainMessage(20102, -1, task.taskId, false).sendToTarget();
        }
        // record the recycled entries; drop their copies when deleting directly
        List<String> recordPaths = new ArrayList<String>();
        // progress counts the paths attempted before any cancellation, so only those are looked
        // up; it includes attempts that did not succeed.
        for (final String path : paths.subList(0, progress)) {
            // Splits at the last separator: "/sdcard/a/b.txt" gives "/sdcard/a/" and "b.txt".
            int index = path.lastIndexOf(File.separator) + 1;
            String leadingPath = path.substring(0, index);
            String trailingName = path.substring(index, path.length());
            RecycleModel m = RecycleHelper.getInstance().findLatestByPathAndName(leadingPath, trailingName);
            if (m != null) {
                File recyFile = new File(m.getAbsoluteCodedPath());
                task.collectFiles(recyFile, recordPaths, path, m.getAbsoluteCodedPath());
                // When not recycling, the bin copy is deleted once its files have been collected.
                if (!toRecycle) {
                    FileUtils.deleteFileTree(recyFile);
                }
            }

        }
        // Pending paths must be added before the flush so they are written with the permanent
        // flag.
        task.recordWriter.addPendingPaths(recordPaths);
        task.recordWriter.flushPending(task.permanent);
        // When recycling, the bin is trimmed only once its total size exceeds the maximum.
        if (!toRecycle) {
            RecycleHelper.getInstance().flushPaths();
        } else if (RecycleBinUtils.getTotalSize() > RecycleBinUtils.getMaxSizeBytes()) {
            RecycleBinUtils.trimToMaxSize();
        }
        // task finished
        task.handler.obtainMessage(20092, -1, task.taskId).sendToTarget();
    }

}
