/*
 * Handles the end of an empty-recycle-bin task. Both outcomes close the progress dialog, reload
 * the list and pass the id to TaskManager.cancelTask. Only a finish calls
 * AppUtils.afterTaskFinished.
 */
package com.qihoo.explorer.recycle;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ToastUtil;
import com.qihoo.explorer.view.ConfirmListener;

// 清空回收站任务的监听器 实现ConfirmListener
final class EmptyConfirmListener implements ConfirmListener {
    final RecycleManagerActivity activity;

    EmptyConfirmListener(RecycleManagerActivity recycleManagerActivity) {
        activity = recycleManagerActivity;
    }

    @Override
    public final void onCancelled(int i) { // 取消清空任务
		TaskManager.getInstance().cancelTask(i);
        ToastUtil.show(R.string.recycle_empty_canceled);
        activity.dismissProgressDialog();
        activity.refreshList();
    }

    @Override
    public final void onFinished(final int i) {// 清空任务结束
		activity.dismissProgressDialog();
        activity.refreshList();
        // Even a finished task's id goes to cancelTask, after the list has been reloaded.
        TaskManager.getInstance().cancelTask(i);
		AppUtils.afterTaskFinished(activity);
    }
}
