/*
 * Handles the two ways out of a running delete's dialog. Cancelling stops the task and shows a
 * toast; running in the background removes the task from TaskManager and posts a notification.
 * Both paths end the transfer and refresh the activity's adapters.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ToastUtil;
import com.qihoo.explorer.view.ConfirmListener;

final class AlbumDeleteConfirmListener implements ConfirmListener {

	final AlbumActivity activity;

	AlbumDeleteConfirmListener(AlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancelTask(int i) {
		TaskManager.getInstance().cancelTask(i);
		ToastUtil.showToast(R.string.del_canceled);
		activity.onTransferEnd();
		activity.updateAdapters();
	}

	@Override
	public final void onRunInBackground(int i) {
		activity.onTransferEnd();
		activity.updateAdapters();
		TaskManager.getInstance().removeTask(i);
		AppUtils.showBackgroundTaskNotification(activity);
	}
}
