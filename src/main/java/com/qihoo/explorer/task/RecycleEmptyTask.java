/*
 * Empties the recycle bin. execute starts a RecycleEmptyThread and cancel interrupts it.
 * deleteTree gives that thread a recursive delete that returns false as soon as cancellation is
 * seen.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;

/**
 * @ClassName: RecycleEmptyTask
 * @Description: 清空回收站任务
 */
public final class RecycleEmptyTask extends FileBaseTask {

    public RecycleEmptyTask() {
        this.taskName = QihooApplication.getAppContext().getString(R.string.task_name_recycle_empty);
    }

    @Override
    public final void execute() {
        // Each execute creates a new thread, and cancel interrupts the current one.
        worker=new RecycleEmptyThread(this);
        worker.start();
    }

    @Override

    public final void cancel() {
        interruptWorker();
    }

    @Override
    public final void release() {

    }

    /**
     * @Title: deleteTree
     * @Description:递归删除目录下的所有文件及子目录下所有文件
     * @param rootDir 要删除的目录
     */
    boolean deleteTree(File rootDir) {
        if (isCancelled()||rootDir == null || !rootDir.exists() || !rootDir.canWrite()){
            return false;
        }
        boolean rtn = false;
        if (rootDir.isDirectory()) {
            File[] children = rootDir.listFiles();
            // A null listing leaves the directory undeleted and returns false.
            if (children == null) {
                return rtn;
            }
            for (File child : children) {
                // Checked before every child, so a cancel stops mid-tree and leaves the remaining
                // files on disk.
                if (isCancelled())return rtn;
                if (child.canWrite()) {
                    if (child.isDirectory()) {
                        deleteTree(child);
                    } else {
                        FileUtils.deleteFile(child);
                    }
                }
            }
            // Only this final delete sets the result. Nested deleteTree results are ignored.
            rtn = FileUtils.deleteFile(rootDir);
        } else {
            rtn = FileUtils.deleteFile(rootDir);
        }
        return rtn;
    }
}
