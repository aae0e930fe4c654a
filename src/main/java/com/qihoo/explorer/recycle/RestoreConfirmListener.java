/*
 * Ends a restore task by its id. Both callbacks pass the id to TaskManager.cancelTask, close the
 * activity's progress dialog and refresh its list. Only a cancel shows a toast, and only a finish
 * calls AppUtils.afterTaskFinished.
 */
package com.qihoo.explorer.recycle;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ToastUtil;
import com.qihoo.explorer.view.ConfirmListener;

// 还原任务的监听器 实现ConfirmListener
final class RestoreConfirmListener implements ConfirmListener {
    final RecycleManagerActivity activity;

    RestoreConfirmListener(RecycleManagerActivity recycleManagerActivity) {
        activity = recycleManagerActivity;
    }

    @Override
    public final void onCancelled(int i) { // 取消还原任务
        TaskManager.getInstance().cancelTask(i);
        ToastUtil.show(R.string.recycle_resotre_cancled);
        activity.dismissProgressDialog();
        activity.refreshList();
    }

    @Override
    public final void onFinished(int i) { // 还原任务结束
        activity.dismissProgressDialog();
        activity.refreshList();
        // On finish, cancelTask runs after the dialog and list updates; on cancel, it runs before
        // them.
        TaskManager.getInstance().cancelTask(i);
		AppUtils.afterTaskFinished(activity);
    }
}
