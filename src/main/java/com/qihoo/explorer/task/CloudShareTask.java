/*
 * Wraps a list of paths for a share request and starts a LinkCreateThread when the list is
 * non-null and non-empty.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;

import java.util.List;

public final class CloudShareTask extends FileBaseTask {
	public final String taskTag = "CloudShareTask";
	List<String> paths = null;

	public CloudShareTask(List<String> paths) {
		// The caller's list is kept rather than copied, so later changes to it show through this
		// field.
		this.paths = paths;
		taskName = QihooApplication.getAppContext().getString(R.string.task_name_share);
	}

	@Override
	public final void execute() {
		if (paths == null || paths.isEmpty()) {
			handler.obtainMessage(20092, -1, taskId).sendToTarget();
			return;
		}
		worker = new LinkCreateThread(this);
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
