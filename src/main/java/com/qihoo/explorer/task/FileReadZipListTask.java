/*
 * Lists a zip archive's entries on a background thread as a cancellable task. execute starts a
 * ZipListRunnable, which reads path and trailingSlash, fills totalCount and reports each entry
 * through handler2. ZipListHandler then advances doneCount. cancel sets the shared lock's stop
 * flag and then interrupts the worker.
 */
package com.qihoo.explorer.task;

import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.model.OpStatusLock;

public final class FileReadZipListTask extends FileBaseTask {

	public final String TAG = "FileReadZipListTask";
	public Handler handler2 = new ZipListHandler(this);

	int totalCount = 0;
	int doneCount = 0;
	String path = "";
	boolean trailingSlash = false;
	OpStatusLock lock = null;

	public FileReadZipListTask(String zipPath, boolean trailing) {
		trailingSlash = trailing;
		path = zipPath;
		lock = new OpStatusLock();
		taskName = QihooApplication.getInstance().getString(
				R.string.task_name_zip_list, path);
	}

	@Override
	public final void execute() {
		// An empty path sends 20201 and then 20092 at once, and no thread is started.
		if (TextUtils.isEmpty(path)) {
			handler.obtainMessage(20201, -1, taskId)
					.sendToTarget();
			handler.obtainMessage(20092, -1, taskId).sendToTarget();
			return;
		}
		worker = new Thread(new ZipListRunnable(this));
		worker.start();
	}

	@Override
	public final void cancel() {
		lock.isStopped = true;
		interruptWorker();
	}

	@Override
	public final void release() {
	}

}
