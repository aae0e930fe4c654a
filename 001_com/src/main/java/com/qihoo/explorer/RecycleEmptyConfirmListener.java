package com.qihoo.explorer;

import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ToastUtil;
import com.qihoo.explorer.view.ConfirmListener;

final class RecycleEmptyConfirmListener implements ConfirmListener {
    final MainActivity activity;

    RecycleEmptyConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Cancel refreshes the shown recycle size, then cancels the task of the given type and shows a
     * canceled toast.
     */
    @Override
    public final void onCancel(int taskType) {
        this.activity.refreshRecycleSize();
        TaskManager.getInstance().cancel(taskType);
        ToastUtil.show(R.string.recycle_empty_canceled);
    }

    @Override
    public final void onBackground(int taskType) {
        TaskManager.getInstance().moveToBackground(taskType);
        AppUtils.showBackgroundTaskNotification(this.activity);
    }
}
