/*
 * Holds the cloud paths to delete and runs a CloudDeleteRunnable on a worker thread. The task name
 * uses a singular or plural string depending on how many paths there are. deleteBatch is the
 * shared step that sends one FileDeleter request and, only on success, updates CloudListDatabase
 * to match.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.account.CloudApi;
import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.yunpan.sdk.android.http.api.FileDeleter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class CloudDeleteTask extends FileBaseTask {

	public final String taskTag = "CloudDeleteTask";

	/**
	 * This must be non-empty, because the constructor reads the first path to name the task.
	 */
	List<String> paths = null;

	public CloudDeleteTask(List<String> pathList) {
		paths = new ArrayList<String>(pathList);
		int taskNameId = paths.size() > 1 ? R.string.task_name_delete : R.string.task_name_delete_single;
		taskName = QihooApplication.getAppContext().getString(taskNameId,
				FileUtils.getFileName(paths.get(0)));
	}

	/**
	 * Converts the deleter's response with CloudApi.toResultCode. On 0, it queues a name delete
	 * for each path, plus a prefix delete for each path ending in a separator. It flushes both
	 * queues once per batch and sets the stored child-node hash of dirInfo to an empty string. On
	 * any other code, the database is not touched.
	 */
	static int deleteBatch(FileDeleter deleter, List<String> paths, String dirInfo) {
		int errorCode = CloudApi.toResultCode(deleter.delete());
		if (errorCode == 0) {
			for (String path : paths) {
				CloudListDatabase.getInstance().queueNameDelete(path);
				if (path.endsWith(File.separator)) {
					CloudListDatabase.getInstance().queuePrefixDelete(path);
				}
			}
			CloudListDatabase.getInstance().flushPendingNameDeletes();
			CloudListDatabase.getInstance().flushPendingPrefixDeletes();

			// 清除当前文件夹的updateKey
			CloudListDatabase.getInstance().updateChildNodeHash(dirInfo, "");
		}

		return errorCode;
	}

    @Override
	public final void execute() {
		// A new worker starts only when none is running, so repeated execute calls do not run two
		// deletions at once.
		if (worker == null || !worker.isAlive()) {
			worker = new Thread(new CloudDeleteRunnable(this));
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
