/*
 * Handles the two buttons of the cache-cleaning progress dialog for the task identified by taskId.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ToastUtil;
import com.qihoo.explorer.view.ProgressListener;

final class CleanCacheActionListener implements ProgressListener {
    final SettingActivity activity;

    CleanCacheActionListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(int taskId) {
        // The activity resets its own state before the task is cancelled in TaskManager and the
        // cancel toast appears.
        activity.onCleanCacheCanceled();
        TaskManager.getInstance().cancel(taskId);
        ToastUtil.show(R.string.setting_clean_cache_canceled);
    }

    @Override
    public final void onBackground(int taskId) {
        // The task keeps running; TaskManager is told it now runs in the background before the
        // activity is moved to the background.
        TaskManager.getInstance().runInBackground(taskId);
        AppUtils.moveToBackground(activity);
    }
}
