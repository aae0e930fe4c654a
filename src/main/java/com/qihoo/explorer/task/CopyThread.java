/*
 * Runs a copy task's work on its own thread. It resets the byte counters and sizes every source,
 * then stops with messages 20601 and 20092 when the total is at least the target volume's free
 * bytes; otherwise it runs prepareCopy or runCopy and posts 20092.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.util.SdCardUtils;

final class CopyThread extends Thread {
	
	final FileCopyTask task;

	CopyThread(FileCopyTask fileCopyTask) {
		task = fileCopyTask;
	}

	@Override
	public final void run() {
		task.copiedBytes = 0;
		task.totalBytes = task.getTotalSize();
		if (task.totalBytes >= SdCardUtils.getAvailableBytes(task.targetDir)) {
			task.handler.obtainMessage(
					20601, -1,
					task.taskId).sendToTarget();
			task.handler.obtainMessage(20092, -1,
					task.taskId).sendToTarget();
			return;
		}
		
		if (!task.useSimpleCopy) {
			task.prepareCopy();
		} else {
			task.runCopy();
		}
		
		task.handler.obtainMessage(20092, -1,
				task.taskId).sendToTarget();
	}
}
