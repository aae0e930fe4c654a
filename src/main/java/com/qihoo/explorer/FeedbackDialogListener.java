/*
 * Progress-dialog listener holding a FeedbackTask; both the cancel and the background callbacks
 * ignore the task id and do nothing.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.ProgressListener;

final class FeedbackDialogListener implements ProgressListener {
	final FeedbackTask task;

	FeedbackDialogListener(FeedbackTask task) {
		this.task = task;
	}

	@Override
	public final void onCancel(int taskId) {
	}

	@Override
	public final void onBackground(int taskId) {
	}
}
