/*
 * Permanently deletes chosen recycle-bin items. It copies the given list and ends at once when the
 * list is empty. Otherwise it starts a RecycleDeleteThread, which calls deleteRecursively per
 * item. deleteEntry announces each file by name on the handler before deleting it.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.model.RecycleModel;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: RecycleDeleteTask
 * @Description: 彻底删除任务
 */
public final class RecycleDeleteTask extends FileBaseTask {

    List<RecycleModel> recycleModels = null;

    public RecycleDeleteTask(List<RecycleModel> recycleList) {
        // Copying the list keeps later caller changes away from the worker. A null argument throws
        // here.
        this.recycleModels = new ArrayList<RecycleModel>(recycleList);
        this.taskName = QihooApplication.getAppContext().getString(R.string.task_name_recycle_delete);
    }

    /**
     * @Title: deleteRecursively
     * @Description:递归删除目录下的所有文件及子目录下所有文件
     * @param dir 要删除的目录
     */
    void deleteRecursively(File dir) {
        // This walk never checks cancellation. The thread checks it only between items.
        if (dir == null || !dir.exists() || !dir.canWrite())
            return;
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            // A null listing stops here, so the directory itself is neither reported nor deleted.
            if (children == null) {
                return;
            }
            for (File child : children) {
                if (child.canWrite()) {
                    if (child.isDirectory()) {
                        deleteRecursively(child);
                    } else {
                        deleteEntry(child);
                    }
                }
            }
        }
        // Children go first so the directory is empty when its own delete is tried. It is reported
        // even if the delete fails.
        deleteEntry(dir);
    }

    private void deleteEntry(File entry) {

        // 20802 carries the bare file name as obj and the task id in arg2.
        handler.obtainMessage(20802, -1, taskId, entry.getName())
                .sendToTarget();
        FileUtils.deleteFile(entry);
    }

    @Override
    public final void execute() {
        if (recycleModels == null || recycleModels.isEmpty()) {
            // With nothing to delete, only the finish message is sent, with no start or done
            // message.
            handler.obtainMessage(20092, -1, taskId).sendToTarget();
            return;
        }
        worker = new RecycleDeleteThread(this);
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
