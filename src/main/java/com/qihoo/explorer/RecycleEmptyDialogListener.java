/*
 * Reacts to the recycle-bin emptying progress dialog in SettingActivity.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ProgressListener;

final class RecycleEmptyDialogListener implements ProgressListener {
	final SettingActivity activity;

	RecycleEmptyDialogListener(SettingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Cancel refreshes the displayed cache size, cancels the task by its id and shows the
	 * recycle-empty cancelled toast.
	 */
	@Override
	public final void onCancel(int taskId) {
		activity.refreshCacheSize();
		TaskManager.getInstance().cancelTask(taskId);
		AndroidUtils.showToast(R.string.recycle_empty_canceled);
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
