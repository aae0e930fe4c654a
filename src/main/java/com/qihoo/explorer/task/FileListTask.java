/*
 * Lists one directory on a worker thread and hands the sorted result to the handler. execute posts
 * two messages at once for an empty path, or starts a FileListThread that reads path and calls
 * back into collectFiles. collectFiles filters the entries, builds a FileInfo for each, posts a
 * running count per entry and returns directories followed by files. cancel interrupts the worker
 * through the base class, and collectFiles checks isCancelled before each entry.
 */
package com.qihoo.explorer.task;

import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public final class FileListTask
    extends com.qihoo.explorer.task.FileBaseTask
{
    public FileListTask(String path)
    {
        
        this.path = "";
        this.path = path;
        // The name is formatted from path, so it is built after path is assigned.
        this.taskName = (QihooApplication.getAppContext().getString(R.string.task_name_list, this.path));
    }//ctor

    /**
     * Returns null if the task is cancelled during the scan; otherwise it returns directories and
     * then files, each list sorted by BrowseBaseFragment.sortFileInfoLists. The hidden-file
     * preference is read once per call.
     */
    ArrayList collectFiles(File[] files)
    {
        boolean show_hidden_files=CommonConfigPrefs.getInstance().getBoolean("need_to_show_hidden_files",Boolean.valueOf(false));

        int count=files.length;
        ArrayList arrayFiles=new ArrayList();
        ArrayList arraryDirs=new ArrayList();
        for(int i=0;i<count&&!isCancelled();i++)
        {
            File file = files[i];
            if(!file.exists())
            {
                continue;
            }
            if(!show_hidden_files)
            {
                if(FileUtils.isHiddenFile(file))
                {
                    continue;
                }
            }

            // Directories keep size -1; only regular files report their length.
            long fileSize=-1;
            if(!file.isDirectory())
            {
                fileSize=file.length();
            }

            FileInfo fileInfo=new FileInfo(file.getParent(),file.getName(),fileSize,file.lastModified(),file.isDirectory());
            if(file.isDirectory())
            {
                arraryDirs.add(fileInfo);
            }else {
                 arrayFiles.add(fileInfo);
            }

            // Skipped entries post nothing. With 5 entries where the second and fourth are hidden,
            // the texts are "1/5", "3/5" and "5/5".
            this.handler.obtainMessage(20203, -1, this.taskId, String.valueOf(i+1)+"/"+String.valueOf(count)).sendToTarget();
        }

        if(!isCancelled())
        {
              this.handler.obtainMessage(20204, -1, this.taskId).sendToTarget();

             BrowseBaseFragment.sortFileInfoLists(arrayFiles, arraryDirs);
             // Files are appended after the directories, so every folder comes before every file
             // in the returned list.
             arraryDirs.addAll(arrayFiles);
             return arraryDirs;
        }else
        {
            arraryDirs.clear();
            arrayFiles.clear();
            return null;
        }
    }
    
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
      if(TextUtils.isEmpty(this.path))
         {
              // These are the same two messages FileListThread posts when listFiles gives null,
              // and no thread is started.
              this.handler.obtainMessage(20201, -1, this.taskId).sendToTarget();
              this.handler.obtainMessage(20092, -1, this.taskId).sendToTarget();
         }else {                
                   //start thread call filelist thread//
                this.worker = new FileListThread(this);
                this.worker.start();
                }

   }

    public final static String TAG2 = "FileListTask";
    /**
     * Set by the constructor and read by FileListThread on its own thread.
     */
    java.lang.String path;
}
