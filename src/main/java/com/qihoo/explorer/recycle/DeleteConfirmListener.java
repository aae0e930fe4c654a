/*
 * Handles the end of a recycle-bin delete task. On cancel or on finish it passes the task id to
 * TaskManager.cancelTask, closes the activity's progress dialog and reloads the list. Only a
 * cancel shows a notice.
 */
package com.qihoo.explorer.recycle;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ToastUtil;
import com.qihoo.explorer.view.ConfirmListener;

// 删除任务的监听器 实现ConfirmListener
final class DeleteConfirmListener implements ConfirmListener {
    final RecycleManagerActivity activity;

    DeleteConfirmListener(RecycleManagerActivity recycleManagerActivity) {
        activity = recycleManagerActivity;
    }

    @Override
    public final void onCancelled(int i) {    // 取消删除任务
        // Here the task id goes to cancelTask before the dialog and list are touched; onFinished
        // does this afterwards.
        TaskManager.getInstance().cancelTask(i);
        ToastUtil.show(R.string.recycle_delete_cancled);
        activity.dismissProgressDialog();
        activity.refreshList();
    }

    @Override
    public final void onFinished(int i) { // 删除任务结束
        activity.dismissProgressDialog();
        activity.refreshList();
        TaskManager.getInstance().cancelTask(i);
        AppUtils.afterTaskFinished(activity);
    }
}
