/*
 * Takes one share id and, if it is non-empty, runs a ShareCancelWorker thread that reports the
 * outcome through the task's handler.
 */
package com.qihoo.explorer.task;

import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;

public final class CloudShareCancelTask extends FileBaseTask {
	public final String taskTag = "CloudShareCancelTask";
	String shareId;

	public CloudShareCancelTask(String shareId) {
		this.shareId = shareId;
		taskName = QihooApplication.getAppContext().getString(R.string.task_name_share_cancel);
	}

	@Override
	public final void execute() {
		// A null or empty id skips the worker and sends only message 20092.
		if (shareId == null || TextUtils.isEmpty(shareId)) {
			handler.obtainMessage(20092, -1, taskId).sendToTarget();
			return;
		}
		worker = new ShareCancelWorker(this);
		worker.start();
	}

	@Override
	public final void cancel() {
		interruptWorker();
	}

	@Override
	public final void release() {
	}
}
