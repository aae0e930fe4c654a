/*
 * Worker for FileListTask. It lists task.path, passes the entries to collectFiles, then posts
 * either an empty-result message or a one-entry map from the path to the listing, followed by
 * 20092. If the task is cancelled by the time collecting ends, it posts nothing.
 */
package com.qihoo.explorer.task;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

final class FileListThread extends java.lang.Thread
{
    final FileListTask task;

       FileListThread(FileListTask fileListTask)
   {
       this.task = fileListTask;
   }

    @Override
    public final void run()
    {
      File dirFile = new File(this.task.path);
        File[] files=dirFile.listFiles();
        // listFiles gives null when the path is not a listable directory, and that case gets the
        // same message pair as an empty path.
        if(files==null)
        {
               this.task.handler.obtainMessage(20201, -1, this.task.taskId).sendToTarget();
               this.task.handler.obtainMessage(20092, -1, this.task.taskId).sendToTarget();
        }else {

                 ArrayList sortedFiles=this.task.collectFiles(files);
                 
                 if(!this.task.isCancelled())
                {
                    HashMap folderFileMap = new HashMap();
                    folderFileMap.put(this.task.path, sortedFiles);

                   // A folder with no shown entries, for example one holding only hidden files
                   // while they are hidden, gets 20202 instead of the map.
                   if(sortedFiles==null||sortedFiles.isEmpty())
                    {
                        this.task.handler.obtainMessage(20202, -1, this.task.taskId).sendToTarget();
                    }else {
                            this.task.handler.obtainMessage(20205, -1, this.task.taskId, folderFileMap).sendToTarget();
                    }
                    this.task.handler.obtainMessage(20092, -1, this.task.taskId).sendToTarget();
                }
        
    }

}
}
