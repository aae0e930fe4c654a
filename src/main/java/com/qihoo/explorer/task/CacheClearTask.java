/*
 * Clears the cache. execute starts a worker thread, and cancel interrupts it. The class also gives
 * that worker a recursive delete that gives up once the task is cancelled. A static method
 * rebuilds or refreshes the storage-volume list shared on BrowseCategoryFragment.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.StorageVolume;

import java.io.File;

/**
 * @ClassName: CacheClearTask
 * @Description: 清除缓存任务
 */
public final class CacheClearTask extends FileBaseTask {

    public CacheClearTask() {
        this.taskName = QihooApplication.getAppContext().getString(R.string.task_name_cache_empty);
    }

    /**
     * @Title: deleteTree
     * @Description:递归删除目录下的所有文件及子目录下所有文件
     * @param dir 要删除的目录
     * @return boolean
     */
    boolean deleteTree(File dir) {
        boolean rtn = false;
        // A cancelled task, or a null, missing or unwritable root, returns false without deleting
        // anything.
        if (isCancelled() || dir == null || !dir.exists() || !dir.canWrite())
            return false;

        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            // listFiles returns null when the listing fails. The directory is then left in place
            // and false is returned.
            if (children == null) {
                return rtn;
            }
            for (File child : children) {
                if (isCancelled())
                    return rtn;
                // Unwritable children are skipped and the results of nested deletes are ignored.
                // The return value reflects only the delete of dir itself.
                if (child.canWrite()) {
                    if (child.isDirectory()) {
                        deleteTree(child);
                    } else {
                        FileUtils.deleteFile(child);
                    }
                }
            }
            rtn = FileUtils.deleteFile(dir);
        } else {
            rtn = FileUtils.deleteFile(dir);
        }
        return rtn;
    }
    static void resetCategoryCache() {
        // The first call builds the shared list. Later calls keep the same volume objects and
        // refresh each one's stats after ensureFingerprint.
        if (BrowseCategoryFragment.storageVolumes == null) {
            BrowseCategoryFragment.storageVolumes = SdCardUtils.listVolumes();
        } else {
            SdCardUtils.ensureFingerprint();
            for (StorageVolume item : BrowseCategoryFragment.storageVolumes) {
                item.refreshStats();
            }
        }
    }

    @Override
    public final void execute() {
        // Each execute creates a fresh worker, and cancel interrupts whichever worker is current.
        worker = new CacheClearThread(this);
        worker.start();
    }

    @Override
    public final void cancel() {
        interruptWorker();
    }

    @Override
    public final void release() {
    }
}
