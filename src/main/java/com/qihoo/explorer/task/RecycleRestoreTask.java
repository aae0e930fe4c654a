/*
 * Restores chosen recycle-bin items. It copies the caller's list and finishes at once when the
 * list is empty. Otherwise it runs a RecycleRestoreThread, which cancel interrupts.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.model.RecycleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: RecycleRestoreTask
 * @Description: 恢复任务
 */
public final class RecycleRestoreTask extends FileBaseTask {

    List<RecycleModel> recycleModels = null;

    public RecycleRestoreTask(List<RecycleModel> recycleList) {
        // The copy keeps the worker apart from the caller's list. A null argument throws here.
        this.recycleModels = new ArrayList<RecycleModel>(recycleList);
        this.taskName = QihooApplication.getAppContext().getString(R.string.task_name_recycle_restore);
    }

    @Override
    public final void execute() {
        if (recycleModels == null || recycleModels.isEmpty()) {
            // For an empty list only the finish message is sent, so listeners see no start
            // message.
            handler.obtainMessage(20092, -1, taskId).sendToTarget();
            return;
        }
        worker=new RecycleRestoreThread(this);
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
