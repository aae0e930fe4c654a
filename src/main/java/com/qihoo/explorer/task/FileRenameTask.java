/*
 * Checks both paths in execute, then hands the rename to a FileRenameThread, which reads newPath,
 * oldPath and renamer from this object and reports through the inherited handler. The only cancel
 * hook is interruptWorker.
 */
package com.qihoo.explorer.task;

import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.operation.FileRenameHelper;

/**
 * Renames oldPath to newPath on a FileRenameThread. Note the constructor takes newPath first.
 */
public final class FileRenameTask
    extends com.qihoo.explorer.task.FileBaseTask
{
    public FileRenameTask(java.lang.String newPath, java.lang.String oldPath)
    {
        
        // The fields are set to defaults first and then overwritten just below.
        this.TAG4 = "FileRenameTask";
        this.renamer = null;
        this.newPath = "";
        this.oldPath = "";
        // FileRenameThread calls renamer.renameFile(oldPath, newPath) only after File.renameTo
        // succeeds.
        this.renamer = new FileRenameHelper();
        this.newPath = newPath;
        this.oldPath = oldPath;
        // The task's display name is formatted with the target path.
        this.taskName = (QihooApplication.getAppContext().getString(R.string.task_name_rename, this.newPath));
    }//ctor

    @Override
    public final void cancel()
    {
        interruptWorker();
    }

    @Override
    public final void release()
    {
    }

    @Override
    public final void execute()
    {

        // If either path is empty, only 20092 is sent, with no 20501 result text.
        if(TextUtils.isEmpty(this.newPath)||TextUtils.isEmpty(this.oldPath))
        {
            this.handler.obtainMessage(20092, -1, this.taskId).sendToTarget();
        } else
        {
            // The thread is stored in the inherited worker field, which cancel passes to
            // interruptWorker.
            this.worker = new FileRenameThread(this);
            this.worker.start();
        }
    }

   public final java.lang.String TAG4;
    /**
     * The fields are package-private so that FileRenameThread can read them.
     */
    com.qihoo.explorer.operation.FileRenameHelper renamer;
    java.lang.String newPath;
    java.lang.String oldPath;
}
