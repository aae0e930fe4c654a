/*
 * The clear runs on an anonymous thread stored in the inherited worker field, which is what
 * cancel's interruptWorker gets.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.cache.HistoryDbHelper;

/**
 * Empties the history records (HistoryActivity's "empty" button). Reports 20821 when done, the
 * code HistoryActivity's handler waits for, then 20092.
 */
public final class RecycleCountAction extends FileBaseTask {

    public RecycleCountAction() {
        this.taskName = QihooApplication.getAppContext().getString(R.string.task_name_history_empty);
    }

    @Override
    public final void execute() {
        worker = new Thread() {
            @Override
            public void run() {
                // 20821 is sent only after clearAll returns. If clearAll throws, the thread ends
                // and neither message is sent.
                HistoryDbHelper.clearAll();
                handler.obtainMessage(20821, -1, taskId).sendToTarget();
                handler.obtainMessage(20092, -1, taskId).sendToTarget();
            }
        };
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
