/*
 * Requests a share link for the task's paths on its own thread and posts the outcome. It posts
 * 24102 when the task was cancelled meanwhile, 24103 with the result code when
 * CloudApi.toResultCode gives nonzero, or 24101 with the link data; the last two are followed by
 * 20092.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.account.CloudApi;
import com.qihoo.yunpan.sdk.android.http.api.LinkCreator;
import com.qihoo.yunpan.sdk.android.http.model.LinkCreateFileData;

final class LinkCreateThread extends Thread {
	
	final CloudShareTask task;

	LinkCreateThread(CloudShareTask linkCreateTask) {
		task = linkCreateTask;
	}

	@Override
	public final void run() {
		LinkCreator linkCreateXmlHttpRequest = new LinkCreator();
		LinkCreateFileData data = linkCreateXmlHttpRequest.createLink(task.paths);
		// Cancellation is checked only after the blocking request returns, and this branch posts
		// no 20092.
		if (task.isCancelled()) {
			task.handler
					.obtainMessage(24102, -1,
							task.taskId).sendToTarget();
		} else {
			int status = CloudApi.toResultCode(data);
			if (status != 0) {
				task.handler
						.obtainMessage(
								24103,
								status, task.taskId)
						.sendToTarget();
				task.handler.obtainMessage(
						20092, -1, task.taskId)
						.sendToTarget();
				return;
			}
			task.handler
					.obtainMessage(
							24101, -1,
							task.taskId, data).sendToTarget();
			task.handler.obtainMessage(20092, -1, task.taskId)
					.sendToTarget();
		}
	}
}
