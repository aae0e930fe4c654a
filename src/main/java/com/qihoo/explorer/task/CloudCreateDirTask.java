/*
 * Holds a cloud directory name and runs a CloudCreateDirThread for it; an empty name posts only
 * 20092 and starts no worker.
 */
package com.qihoo.explorer.task;

import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;

public final class CloudCreateDirTask extends FileBaseTask {

	public final String taskTag = "CloudCreateDirTask";

	/**
	 * The worker checks this value's length, compares it with existing rows, and stores it as the
	 * new row's name.
	 */
	String dirName = null;

	public CloudCreateDirTask(String path) {
		dirName = path;
		taskName = QihooApplication.getAppContext()
				.getString(R.string.task_name_create_dir, dirName);
	}

	@Override
	public final void execute() {
		if (TextUtils.isEmpty(dirName)) {
			handler.obtainMessage(20092, -1, taskId)
					.sendToTarget();
		} else {
			worker = new CloudCreateDirThread(this);
			worker.start();
		}
	}

	@Override
	public final void cancel() {
		interruptWorker();
	}

	@Override
	public final void release() {

	}

}
