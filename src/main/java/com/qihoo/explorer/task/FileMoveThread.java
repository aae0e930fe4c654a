/*
 * Runs one FileMoveTask. It sizes the sources, refuses the move when they do not fit the target
 * volume, and otherwise moves them along the path quickMove selects. 20092 is posted on every
 * path.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.util.SdCardUtils;

final class FileMoveThread extends java.lang.Thread
{
    final FileMoveTask task;

        FileMoveThread(FileMoveTask fileMoveTask)
    {
        this.task = fileMoveTask;
    }

    @Override
    public final void run()
    {
        this.task.doneBytes = 0L;
        this.task.totalBytes = this.task.computeTotalSize();
        //check free space//
        if(this.task.totalBytes >= SdCardUtils.getAvailableBytes(this.task.targetDir))
        {
            this.task.handler.obtainMessage(20701, -1, this.task.taskId).sendToTarget();
            this.task.handler.obtainMessage(20092, -1, this.task.taskId).sendToTarget();
        } else
        {
               //begin move//
               if(!this.task.quickMove)
               {
                    this.task.prepareAndMove();
                } else {
                    this.task.moveAllPaths();
                    }

             this.task.handler.obtainMessage(20092, -1, this.task.taskId).sendToTarget();
        }
    }
}
