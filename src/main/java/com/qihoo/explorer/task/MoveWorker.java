/*
 * Moves each item of a CloudMoveTask on the server one by one, mirrors each successful move in
 * CloudListDatabase, and posts progress and a final result to the task's handler. The loop stops
 * early once the task is cancelled, and the run then ends with 22708 instead of the result
 * messages.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.account.CloudApi;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.io.File;

final class MoveWorker extends Thread {
	final CloudMoveTask task;
	MoveWorker(CloudMoveTask t) {
		super();
		task = t;
	}

	@Override
	public final void run() {
		// Reading item 0 relies on CloudMoveTask.execute refusing an empty list.
		String delete_dir_path = task.items.get(0).getYunFile().getPath(); //如果是多选，就取第一个的路径

		int errCount = 0, n = task.items.size(), errno = -2;
		for (int i = 0; i < n && !task.isCancelled(); i++) {
			int j = i;
			YunFile yf = task.items.get(j).getYunFile();

			errno = CloudApi.moveNode(yf.name, task.targetPath);
			if (errno != 0) {
				errCount++;
			}

			// The old row is removed and a new one added under the target only when moveNode
			// succeeded.
			if (errno == 0) {
				CloudListDatabase.getInstance().queueNameDelete(yf.name);
				CloudListDatabase.getInstance().flushPendingNameDeletes();

				// A name ending in the separator keeps a trailing separator under the target;
				// other names become the target plus their file name.
				if(yf.name.endsWith(File.separator)) {
					yf.name = task.targetPath + FileUtils.getParentName(yf.name) + File.separator;
				}
				else {
					yf.name = task.targetPath + yf.getFname();
				}
				CloudListDatabase.getInstance().addValue(CloudListDatabase.toContentValues(yf));
				CloudListDatabase.getInstance().flush();
			}

			// Both hashes are cleared after every item, whether or not its move succeeded.
			CloudListDatabase.getInstance().updateChildNodeHash(delete_dir_path, "");
			CloudListDatabase.getInstance().updateChildNodeHash(task.targetPath, "");

			// Progress is the share of items handled, e.g. n = 3 gives 33, 66, 100; max keeps it
			// from going down.
			task.progress = Math.max(task.progress, ((j + 1) * 100) / n);
			task.handler.obtainMessage(22704, task.progress, task.taskId, yf.name).sendToTarget();
		}

		if (task.isCancelled()) {
			task.handler.obtainMessage(22708, -1, task.taskId).sendToTarget();
		}
		else {
			// the result code is the last move's error, or 100002 when it succeeded
			if(errno == 0)
				errno = 100002;
			task.handler.obtainMessage(22707, errno, task.taskId, errCount).sendToTarget();
			task.handler.obtainMessage(20092, -1, task.taskId).sendToTarget();
		}
	}
}
