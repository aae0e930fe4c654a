/*
 * Checks the requested directory name, makes one CloudApi call, and on success inserts a directory
 * row into CloudListDatabase. The checks run in order: a length over 255 posts 22807 with 3021,
 * and an existing row with that name posts 22831 with 3005. A non-zero API result posts 22831 with
 * that code, and success posts 22807 with 100005. Every exit then posts 20092.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.account.CloudApi;
import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

final class CloudCreateDirThread extends Thread {
	final CloudCreateDirTask owner;

	CloudCreateDirThread(CloudCreateDirTask owner) {
		this.owner = owner;
	}

	public final void run() {
		// Names longer than 255 characters are rejected before any database or network work.
		if (owner.dirName.length() > 255) {
			owner.handler.obtainMessage(22807, 3021, owner.taskId).sendToTarget();
			owner.handler.obtainMessage(20092, -1, owner.taskId).sendToTarget();
			return;
		}

		// If a local row already has this remote name, no request is sent to the server.
		if (CloudListDatabase.getInstance().countByRemoteName(owner.dirName) > 0) {
			owner.handler.obtainMessage(
					22831,
					3005,
					owner.taskId).sendToTarget();
			owner.handler.obtainMessage(20092, -1, owner.taskId).sendToTarget();
			return;
		}

		int errorCode = CloudApi.deleteFile(owner.dirName);

		if (errorCode != 0) {
			owner.handler.obtainMessage(22831, errorCode, owner.taskId).sendToTarget();
			owner.handler.obtainMessage(20092, -1, owner.taskId).sendToTarget();
			return;
		}

		// The row is built locally so the cached listing shows the new directory without a
		// refetch. Times are in seconds, and type 1 marks a non-file entry, since listings treat
		// type 0 as a file.
		YunFile item = new YunFile();
		item.create_time = System.currentTimeMillis() / 1000L;
		item.modify_time = System.currentTimeMillis() / 1000L;
		item.name = owner.dirName;
		item.type = 1;

		CloudListDatabase.getInstance().addValue(CloudListDatabase.toContentValues(item));

		owner.handler.obtainMessage(22807, 100005, owner.taskId).sendToTarget();
		owner.handler.obtainMessage(20092, -1, owner.taskId).sendToTarget();
	}
}
