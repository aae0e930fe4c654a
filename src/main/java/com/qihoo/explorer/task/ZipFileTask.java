/*
 * Compresses chosen files or folders into one archive. execute starts a thread running
 * ZipScanRunnable, which sizes the input, checks free space and calls startZip. startZip picks the
 * compress call by navigation mode, passing handler4 for byte progress, statusLock for stopping
 * and a listener for completion. An archive still under 100% is deleted on cancel or release.
 */
package com.qihoo.explorer.task;

import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.operation.FileCopyHelper;
import com.qihoo.explorer.model.OpStatusLock;
import com.qihoo.explorer.util.ArchiveUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 
* @ClassName: ZipFileTask 
* @Description: 压缩任务 
*/
public final class ZipFileTask extends FileBaseTask {
    public static final String TASK_NAME = "FileZipTask";
    String zipPath = "";
    NavigationMode mode;
    /**
     * Passed to ArchiveUtils. cancel sets isStopped on it.
     */
    OpStatusLock statusLock = new OpStatusLock();
    /**
     * The completion listeners use zipper to copy the finished archive and refresh the browser.
     */
    FileCopyHelper zipper;
    List<String> filePaths;
    /**
     * ZipScanRunnable sets totalSize before zipping starts, and ZipFileHandler sums doneSize.
     */
    long totalSize, doneSize;

    public Handler handler4 = new ZipFileHandler(this);

    /** @param zipPath 文件保存全路径 */
    public ZipFileTask(String zipPath, ArrayList<String> filePaths, NavigationMode mode) {
        this.zipPath = zipPath;
        // Copied so the caller's later changes do not reach the worker.
        this.filePaths = new ArrayList<String>(filePaths);
        this.mode = mode;
        this.zipper = new FileCopyHelper();
        this.taskName = QihooApplication.getInstance().getString(R.string.task_name_zip,
                this.zipPath);
    }

    @Override
    public final void execute() {
        // An empty target or file list ends the task with only the finish message.
        if (TextUtils.isEmpty(zipPath) || filePaths.isEmpty()) {
            handler.obtainMessage(20092, -1, taskId).sendToTarget();
            return;
        }

        worker = new Thread(new ZipScanRunnable(this));
        worker.start();
    }

    @Override
    public final void cancel() {
        statusLock.isStopped = true;
        interruptWorker();
        // A partial archive is removed. At 100 the listener has already reported it complete, so
        // it is kept.
        if (progress < 100 && !TextUtils.isEmpty(zipPath)) {
            File f = new File(zipPath);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    @Override
    public final void release() {
        // Applies the same cleanup as cancel when a task is released before reaching 100.
        if (progress < 100 && !TextUtils.isEmpty(zipPath)) {
            File f = new File(zipPath);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    void startZip() {
        // Category mode compresses through compressFileNames and Dir mode through compressPaths.
        // Any other mode compresses nothing.
        if (mode == NavigationMode.Category) {
            ArchiveUtils.compressFileNames(zipPath, filePaths, taskId, handler4, statusLock,
                    new ZipCategoryListener(this));
        } else if (mode == NavigationMode.Dir) {
            ArchiveUtils
                    .compressPaths(zipPath, filePaths, taskId, handler4, statusLock,
                            new ZipDirListener(this));
        }
    }

}
