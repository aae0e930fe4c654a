/*
 * Pairs a cloud node path with a new name and, once both are non-empty, renames it on a
 * RenameWorker thread; cancel goes through interruptWorker.
 */
package com.qihoo.explorer.task;

import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;

public final class CloudRenameTask extends FileBaseTask {
	public static final String TASK_NAME = "CloudRenameTask";

	String newName = "";
	String nodePath = "";

	public CloudRenameTask(String newName, String nodePath) {
		this.newName = newName;
		this.nodePath = nodePath;
		taskName = QihooApplication.getInstance().getString(R.string.task_name_rename, this.newName);
	}

	@Override
	public final void execute() {
		// Empty input ends the task at once with message 20092, arg1 -1 and the task id, and no
		// worker is started.
		if (TextUtils.isEmpty(newName) || TextUtils.isEmpty(nodePath)) {
			handler.obtainMessage(20092, -1, taskId).sendToTarget();
			return;
		}

		worker = new RenameWorker(this);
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
