/*
 * Listens to the progress dialog of a cloud folder-creation task. Cancelling stops the task and
 * shows a toast. Sending it to the background is ignored.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ProgressListener;

final class DirCreateListener implements ProgressListener {
	
	final ChoosePathActivity activity;

	DirCreateListener(final ChoosePathActivity activity) {
		this.activity = activity;
	}

	// cancel the task.
	@Override
	public final void onCancel(final int taskId) {
		// The taskId is the one TaskManager.addTask returned in NewFolderListener and passed to
		// showCreateFolderProgress.
		TaskManager.getInstance().cancelTask(taskId);
		AndroidUtils.showToast(R.string.create_dir_canceled);
	}

	// do nothing.
	@Override
	public final void onBackground(final int taskId) {
		// do nothing.
	}
}
