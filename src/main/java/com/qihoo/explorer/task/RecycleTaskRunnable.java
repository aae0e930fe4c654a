/*
 * Does the work of one FileDeleteTask, choosing by task.hasEnoughSpace. When that is false, each
 * writable target goes through RecycleHelper.moveIntoBin with progress messages, and a second pass
 * counts the targets that still exist. Each processed target's latest recycle record is then
 * looked up, its files are gathered into recyclePaths for task.recorder, and the bin is either
 * trimmed or its queued paths are flushed. grantRoot, which is set when showDeviceFlag is on and
 * toTrash is off, sets oversized targets aside first and changes the move flags and the cleanup.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.database.RecycleHelper;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.model.RecycleModel;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.SdCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs one FileDeleteTask. In direct mode every target goes to deleteFiles. Otherwise each target
 * is deleted, a check pass counts what is left, and recycle entries are recorded.
 */
final class RecycleTaskRunnable implements java.lang.Runnable
{
    final FileDeleteTask task;

    RecycleTaskRunnable(com.qihoo.explorer.task.FileDeleteTask fileDeleteTask)
    {
        this.task = fileDeleteTask;
    }

    @Override
    public final void run()
    {
        if (!this.task.hasEnoughSpace())
        {
            int grantRoot = (BrowseBaseFragment.showDeviceFlag && !this.task.toTrash ? 1 : 0);

            List<String> recycleArray = new ArrayList<String>();
            List<String> targetArray = new ArrayList<String>(this.task.targets);
            if (grantRoot != 0)
            {
                // filterOversizedFiles picks targets to leave out of the loop; they are handed to
                // the handler in the last message.
                recycleArray = com.qihoo.explorer.util.RecycleHelper.filterOversizedFiles(targetArray);
                targetArray = com.qihoo.explorer.util.RecycleHelper.excludeItems(targetArray, recycleArray);
            }
            int targetArraySize = targetArray.size();
            int deletedSize = 0;
            // With fewer than 100 targets, every target posts progress; from 100 up, every second
            // one does.
            int step = (targetArraySize < 100 ? 1 : 2);
            for (String target : targetArray)
            {
                if (this.task.isCancelled())
                {
                    break;
                }
                // Every visited target counts, including missing or read-only ones that are not
                // moved.
                deletedSize++;
                File targetFile = new File(target);
                if (targetFile.exists() && targetFile.canWrite())
                {
                    // The flag is 0 in grantRoot mode and 8 otherwise, passed unchanged to
                    // moveIntoBin.
                    int deleteFlags = (grantRoot != 0 ? 0 : 8);
                    if (com.qihoo.explorer.util.RecycleHelper.moveIntoBin(SdCardUtils.findVolumeRoot(targetFile.getAbsolutePath()), targetFile, deleteFlags))
                    {
                        RecycleHelper.getInstance().flushModels();
                    }
                }

                if (deletedSize % step == 0)
                {
                    // Capped at 98 so the check pass can show 99. For example, 3 of 4 gives 75,
                    // and 4 of 4 would give 100 but shows 98.
                    this.task.progress = Math.min(98, 100 * deletedSize / targetArraySize);
                    this.task.handler.obtainMessage(20103, this.task.progress, this.task.taskId, target).sendToTarget();
                }
            }
            // Targets after a cancel were not processed, so their older recycled copies stay.
            final int processedCount = deletedSize;
            if (!this.task.isCancelled())
            {
                this.task.progress = 99;
                this.task.handler.obtainMessage(20103, this.task.progress, this.task.taskId, QihooApplication.getAppContext().getString(R.string.deling_check_data)).sendToTarget();
                // The counter is reused to count targets still present after the loop, and that
                // count becomes arg1 of 20102.
                deletedSize = 0;
                Iterator iterator = targetArray.iterator();
                String target = null;
                while(iterator.hasNext())
                {
                    target = (String)iterator.next();

                    if(new File(target).exists())
                    {
                        deletedSize++;
                    }
                }
                this.task.progress = 100;
                // The object tells the receiver whether any target was set aside as oversized.
                this.task.handler.obtainMessage(20102, deletedSize, this.task.taskId, !recycleArray.isEmpty()).sendToTarget();
                this.task.handler.obtainMessage(20104, -1, this.task.taskId, recycleArray).sendToTarget();
            }
            else
            {
                // A cancel sets progress to -1 and posts 20102 with -1 and false; the recycle
                // records of processed targets are still handled below.
                this.task.progress = -1;
                this.task.handler.obtainMessage(20102, -1, this.task.taskId, false).sendToTarget();
            }
            ArrayList<String> recyclePaths = new ArrayList<String>();
            for (Iterator iterator = targetArray.subList(0, processedCount).iterator(); iterator.hasNext();)
            {
                String target = (String)iterator.next();
                // Splits at the last separator and keeps it on the path: "/sdcard/a/b.txt" gives
                // path "/sdcard/a/" and name "b.txt".
                int pos=target.lastIndexOf(File.separator)+1;
                String path = target.substring(0, pos);
                String name = target.substring(pos, target.length());
                RecycleModel recycleModel = null;
                recycleModel=RecycleHelper.findLatestByPathAndName(path, name);
                if (recycleModel != null)
                {
                    File recycleFile=new File(recycleModel.getAbsoluteCodedPath());

                    // The files of the recycled copy are gathered into recyclePaths before that
                    // copy is touched.
                    this.task.collectFiles(recycleFile, recyclePaths, target, recycleModel.getAbsoluteCodedPath());

                    if(grantRoot == 0)
                    {
                        // Outside grantRoot mode, the recycled copy is then removed from disk.
                        FileUtils.deleteFileTree(recycleFile);
                    }

                }
            }

            // The gathered paths go to the recorder once for the whole batch, followed by its
            // pending media flush.
            this.task.recorder.deleteFiles(recyclePaths);
            this.task.recorder.flushPendingMedia(this.task.toTrash);

            // With grantRoot the recycle bin is trimmed once it grows past its maximum. Otherwise
            // the queued record deletions are committed.
            if (grantRoot != 0)
            {
                 if(com.qihoo.explorer.util.RecycleHelper.getRecycleBinSize()>com.qihoo.explorer.util.RecycleHelper.getMaxSizeBytes())
                 {
                     com.qihoo.explorer.util.RecycleHelper.trimToMaxSize();
                 }
            }else {
                 RecycleHelper.getInstance().flushPaths();
            }
            
            this.task.handler.obtainMessage(20092, -1, this.task.taskId).sendToTarget();
        }else {
             // Every target goes to deleteFiles, and no progress or recycle records are produced
             // here.
             this.task.deleteFiles(this.task.targets);
        }
    }
}
