/*
 * Counts the entries reported during a listing and forwards a done/total string.
 */
package com.qihoo.explorer.task;

import android.os.Handler;
import android.os.Message;

final class ZipListHandler extends Handler {
	final FileReadZipListTask task;

	ZipListHandler(FileReadZipListTask FileReadZipListTask) {
		task = FileReadZipListTask;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 20423:
			// Nothing is counted while totalCount is 0, for example when the file was missing;
			// otherwise the third of ten entries sends "3/10".
			if (task.totalCount != 0) {
				task.doneCount++;
				task.handler
						.obtainMessage(
								20423,
								-1,
								task.taskId,
								(new StringBuilder()).append(task.doneCount)
										.append("/").append(task.totalCount)
										.toString()).sendToTarget();
			}
			break;
		default:
			break;
		}
	}
}
