/*
 * Extracts a zip archive into a destination folder as a cancellable task. execute hands the task
 * to an UnZipRunnable on a new thread. Its UnZipCallback records extracted entries in entries, and
 * UnZipHandler, reached through handler3, turns doneBytes against totalBytes into progress. The
 * lock object goes to the extraction, so the stop flag set by cancel reaches it.
 */
package com.qihoo.explorer.task;

import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.operation.FileCopyHelper;
import com.qihoo.explorer.model.OpStatusLock;

import java.util.ArrayList;
import java.util.List;

public final class FileUnZipTask extends FileBaseTask {

	public static final String TAG = "FileUnZipTask";
	FileCopyHelper copyHelper = null;
	String zipPath = "";
	String destDir = "";
	List<String> entries = null;
	long totalBytes, doneBytes;
	OpStatusLock lock = null;
	public Handler handler3 = null;

	public FileUnZipTask(String zip, String dest) {
		lock = new OpStatusLock();
		handler3 = new UnZipHandler(this);
		destDir = dest;
		zipPath = zip;
		copyHelper = new FileCopyHelper();
		entries = new ArrayList<String>();
		taskName = QihooApplication.getInstance().getString(
				R.string.task_name_unzip, destDir);
	}

	@Override
	public final void execute() {
		// If either path is empty, only 20092 is sent, with no 20201, and no worker starts.
		if (TextUtils.isEmpty(destDir) || TextUtils.isEmpty(zipPath)) {
			handler.obtainMessage(20092, -1, taskId).sendToTarget();
			return;
		}

		worker = new Thread(new UnZipRunnable(this));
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
