/*
 * Handles the empty-recycle-bin progress dialog. Cancelling refreshes the shown bin size, cancels
 * the task and shows a cancelled toast. Running it in the background pauses the task and shows a
 * background-task notification.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.view.ProgressListener;

final class MainRecycleDialogListener implements ProgressListener {

	final MainActivity activity;

	MainRecycleDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCanceled(int taskId) {
		activity.refreshRecycleSize();
		TaskManager.getInstance().cancelTask(taskId);
		AndroidUtils.showToast(R.string.recycle_empty_canceled);
	}

	@Override
	public void onRunInBackground(int taskId) {
		TaskManager.getInstance().pauseTask(taskId);
		AppUtils.showBackgroundTaskNotification(activity);
	}
}
