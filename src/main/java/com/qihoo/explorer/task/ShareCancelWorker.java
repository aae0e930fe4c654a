/*
 * Sends the share id to CloudApi.deleteFromRecycle on a background thread and reports the result
 * code to the task's handler.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.account.CloudApi;

final class ShareCancelWorker extends Thread {
	final CloudShareCancelTask task;
	ShareCancelWorker(CloudShareCancelTask t) {
		super();
		task = t;
	}

	@Override
	public final void run() {
		int errno = CloudApi.deleteFromRecycle(task.shareId);
		do {
			if (task.isCancelled()) {
				// a cancelled task sends no completion message
				task.handler.obtainMessage(24202, -1, task.taskId).sendToTarget();
				return;
			}

			// A nonzero code goes out as arg1 of 24203; zero sends 24201, and both paths then
			// reach the final 20092.
			if (errno != 0) {
				task.handler.obtainMessage(24203, errno, task.taskId).sendToTarget();
				break;
			}
			task.handler.obtainMessage(24201, 0, task.taskId).sendToTarget();
		} while (false);
		task.handler.obtainMessage(20092, -1, task.taskId).sendToTarget();
	}
}
