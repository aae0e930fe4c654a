/*
 * Lists a zip on the worker thread. It announces the display path, counts entries, lists them
 * through the lock and handler2, then posts either the list or 20201, each followed by 20092.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.util.ArchiveUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

final class ZipListRunnable implements Runnable {
	final FileReadZipListTask task;

	ZipListRunnable(FileReadZipListTask FileReadZipListTask) {
		task = FileReadZipListTask;
	}

	@Override
	public final void run() {
		String zipPath = task.path;
		// Only the announced path and the map key get the separator; file access still uses
		// task.path.
		if (task.trailingSlash && !zipPath.endsWith(File.separator)) {
			zipPath += File.separator;
		}
		task.handler.obtainMessage(20422, -1, task.taskId, zipPath)
				.sendToTarget();

		File file = new File(task.path);
		if (file.exists()) {
			task.totalCount = ArchiveUtils.countFilesInZip(task.path);
		}
		ArrayList<FileInfo> zipList = ArchiveUtils.listZipEntries(task.path,
				task.handler2, task.lock);
		if (zipList == null) {
			task.handler.obtainMessage(20201, -1, task.taskId)
					.sendToTarget();
			task.handler.obtainMessage(20092, -1, task.taskId)
					.sendToTarget();
		} else {
			// The entries are keyed by the display path in a one-entry map.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(zipPath, zipList);
			task.handler.obtainMessage(20425, -1, task.taskId, map)
					.sendToTarget();
			task.handler.obtainMessage(20092, -1, task.taskId)
					.sendToTarget();
		}
	}
}
