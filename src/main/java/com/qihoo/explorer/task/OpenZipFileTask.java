/*
 * Extracts one entry of an archive into a temporary folder so it can be opened. execute checks
 * both paths, then starts an OpenZipFileThread. Byte progress comes back through handler5, and
 * completion goes to the main handler set on the task.
 */
package com.qihoo.explorer.task;

import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.model.OpStatusLock;

public final class OpenZipFileTask extends FileBaseTask {

    public final String taskName2 = "OpenZipFileTask";
    /**
     * fileSize is the percentage base used by OpenZipFileHandler, and doneSize sums the extracted
     * bytes.
     */
    long fileSize = 0, doneSize = 0;
    String zipPath = "";
    String destDir = "";
    private OpStatusLock statusLock = new OpStatusLock();

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * constructing the task.
     */
    public Handler handler5 = new OpenZipFileHandler(this);

    /** @param zipPath 文件路径 */
    public OpenZipFileTask(String zipPath, String destDir, long fileSize) {
        this.fileSize = fileSize;
        this.zipPath = zipPath;
        this.destDir = destDir;
        this.taskName = QihooApplication.getInstance().getString(R.string.zip_file_opening);
    }

    @Override
    public final void execute() {
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(destDir)) {
            // Empty paths end the task at once: 20421 is sent, then 20092 makes the manager drop
            // the task.
            handler.obtainMessage(20421, -1, taskId).sendToTarget();
            handler.obtainMessage(20092, -1, taskId).sendToTarget();
        } else {
            worker = new OpenZipFileThread(this);
            worker.start();
        }
    }

    @Override
    public final void cancel() {
        // The stop flag is set before the worker is interrupted.
        statusLock.isStopped = true;
        interruptWorker();
    }

    @Override
    public final void release() {

    }

}
