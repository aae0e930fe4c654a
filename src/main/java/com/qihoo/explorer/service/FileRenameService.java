/*
 * Takes a source and target path from the start intent and runs the rename work on a worker
 * thread. The thread is interrupted when the service is destroyed. moveRecursive walks a directory
 * tree and calls moveFile for each file. moveFile swaps the media records for source and target
 * and drops image index entries for the source.
 */
package com.qihoo.explorer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.qihoo.explorer.operation.FileOperationBase;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaIndexer;

import java.io.File;

public class FileRenameService extends Service
{
    /**
     * Set by onStart only when both paths arrive. Interrupted in onDestroy if it was ever started.
     */
    private Thread worker;
    /**
     * Package-visible fields that hold the paths from the latest onStart; each later start
     * overwrites them.
     */
    String sourcePath;
    String targetPath;
    public static final String TAG = "FileRenameService";

    public void onCreate()
    {
    }

    public void onDestroy()
    {
        if (worker != null)
        {
            worker.interrupt();
        }
        super.onDestroy();
    }

    public IBinder onBind(Intent intent)
    {
        // Returns null, so clients cannot bind and the service is used only through start intents.
        return null;
    }

    public void onLowMemory()
    {
        super.onLowMemory();
        System.gc();
    }

    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        if (intent != null)
        {
            sourcePath = intent.getStringExtra(FileOperationBase.fileNameListKey);
            targetPath = intent.getStringExtra(FileOperationBase.newFileNameListKey);
            // Without both extras no thread is started and the intent has no effect.
            if (sourcePath != null && targetPath != null)
            {
                worker = new Thread(new FileRenameTask(this));
                worker.start();
            }
        }
    }

    final void moveRecursive(String source, String target)
    {
        // Lists the entries of target, not source. Each entry name is joined to both base paths,
        // so the two trees are walked in step.
        File sourcedir = new File(target);
        File mylist[] = sourcedir.listFiles();
        // listFiles returns null when target is not a readable directory; then nothing is done.
        if (mylist != null)
        {
            File arr[] = mylist;
            int len = arr.length;
            for (int i = 0; i < len; i++)
            {
                File name = arr[i];
                String sourcePath = (new StringBuilder(String.valueOf(source))).append(File.separator).append(name.getName()).toString();
                String targetPath = (new StringBuilder(String.valueOf(target))).append(File.separator).append(name.getName()).toString();
                if (name.isDirectory())
                {
                    // Subdirectories recurse with the paths extended by the entry name; plain
                    // files go to moveFile.
                    moveRecursive(sourcePath, targetPath);
                } else
                {
                    moveFile(sourcePath, targetPath);
                }
            }

        }
    }

    static void moveFile(String source, String target)
    {
        // Only record-keeping calls are made here; the file itself is not touched by this method.
        FileUtils.deleteMediaRecord(source);
        // A failure to add the target record is logged and does not stop the image index cleanup
        // below.
        try {
            FileUtils.insertMediaRecord(target);
        } catch (Exception e) {
            Log.e(TAG, "doFile insertToMedia:" , e);
        }

        if (FileUtils.isImageFile(source))
        {
            MediaIndexer.deleteIndex(source, 0);
            MediaIndexer.deleteIndex(source, 3);
            MediaIndexer.deleteIndex(source, 1);
        }
    }
}
