/*
 * Turns per-chunk byte counts from extraction into a percentage on the task's handler.
 */
package com.qihoo.explorer.task;

import android.os.Handler;
import android.os.Message;

final class UnZipHandler extends Handler {
	final FileUnZipTask task;

	UnZipHandler(FileUnZipTask FileUnZipTask) {
		task = FileUnZipTask;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 20404:
			task.doneBytes += msg.arg1;
			int hundred = 100;
			if (task.totalBytes > 0) { // should consider stream size being 0
				// For example, 3,000,000 of 12,000,000 bytes gives 25; multiplying before dividing
				// keeps the fraction.
				hundred = (int) (task.doneBytes * 100 / task.totalBytes);
			}
			// Only a rise is forwarded, so repeated or lower percentages are dropped.
			if (hundred > task.progress) {
				task.progress = hundred;
				task.handler.obtainMessage(20404, task.progress, task.taskId).sendToTarget();
			}
			break;
		default:
			break;
		}
	}
}
