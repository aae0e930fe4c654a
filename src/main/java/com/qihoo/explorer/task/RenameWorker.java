/*
 * Renames one cloud node on a background thread and always posts 22501 then 20092, with no cancel
 * check.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.account.CloudApi;
import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.util.FileUtils;

final class RenameWorker extends Thread {
	final CloudRenameTask task;
	RenameWorker(CloudRenameTask t) {
		super();
		task = t;
	}

	@Override
	public final void run() {
		int errno = CloudApi.renameNode(task.nodePath, task.newName);

		// On success the local row is renamed, the parent's child hash cleared and errno replaced
		// by 100004; a failure sends the server's code as arg1.
		if(errno == 0) {
			CloudListDatabase.getInstance().renameNode(task.nodePath, task.newName);
			CloudListDatabase.getInstance().updateChildNodeHash(FileUtils.getParentDirectory(task.nodePath), "");
			errno = 100004;
		}

		task.progress = 100;
		task.handler.obtainMessage(22501, errno, task.taskId).sendToTarget();
		task.handler.obtainMessage(20092, -1, task.taskId).sendToTarget();
	}
}
