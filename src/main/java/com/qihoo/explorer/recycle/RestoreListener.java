/*
 * Handles the two exits from a restore task's progress view: sending it to background pauses the
 * task and shows a notification, while cancelling cancels it and shows a toast.
 */
package com.qihoo.explorer.recycle;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.view.ProgressListener;

final class RestoreListener implements ProgressListener {
	final RecycleManagerActivity activity;

	RestoreListener(RecycleManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onBackground(int taskId) {
		// Both paths leave selection mode before reloading the recycle list.
		activity.exitSelectionMode();
		activity.reloadData();
		TaskManager.getInstance().pauseTask(taskId);
		AppUtils.showBackgroundTaskNotification(activity);
	}

	@Override
	public final void onCancel(int taskId) {
		TaskManager.getInstance().cancelTask(taskId);
		AndroidUtils.showToast(R.string.recycle_resotre_cancled);
		activity.exitSelectionMode();
		activity.reloadData();
	}
}
