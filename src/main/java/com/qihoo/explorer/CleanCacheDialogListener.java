/*
 * Reacts to the cache-clean progress dialog in SettingActivity.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ProgressListener;

final class CleanCacheDialogListener implements ProgressListener {
	final SettingActivity activity;

	CleanCacheDialogListener(SettingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Cancel restarts the capacity load, cancels the task by its id and shows a toast saying the
	 * clean was cancelled.
	 */
	@Override
	public final void onCancel(int taskId) {
		activity.startCapacityLoad();
		TaskManager.getInstance().cancelTask(taskId);
		AndroidUtils.showToast(R.string.setting_clean_cache_canceled);
	}

	/**
	 * Sending the task to the background pauses it instead of cancelling it and shows the
	 * background-task notification.
	 */
	@Override
	public final void onBackground(int taskId) {
		TaskManager.getInstance().pauseTask(taskId);
		AppUtils.showBackgroundTaskNotification(activity);
	}
}
