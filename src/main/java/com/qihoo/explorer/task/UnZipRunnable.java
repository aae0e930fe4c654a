package com.qihoo.explorer.task;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.util.ArchiveUtils;
import com.qihoo.explorer.util.SdCardUtils;

import java.io.File;

/**
 * Checks space, counts entries, then extracts; on low space it sends 20401, then 20092.
 */
final class UnZipRunnable implements Runnable {
	final FileUnZipTask task;

	UnZipRunnable(FileUnZipTask FileUnZipTask) {
		task = FileUnZipTask;
	}

	@Override
	public final void run() {
		task.totalBytes = new File(task.zipPath).length();
		long free = SdCardUtils.getAvailableBytes(task.destDir);
		// Space is checked on the destination volume (destDir) and needs twice the archive size,
		// e.g. 60 MB free for a 30 MB archive.
		if (free < 2 * task.totalBytes) {
			task.handler.obtainMessage(20401, -1, task.taskId).sendToTarget();
			task.handler.obtainMessage(20092, -1, task.taskId).sendToTarget();
		} else {
			task.handler
					.obtainMessage(
							20403,
							-1,
							task.taskId,
							QihooApplication.getAppContext().getString(
									R.string.loading_unzip_list))
					.sendToTarget();
			int totalCount = ArchiveUtils.countFilesInZip(task.zipPath);
			task.handler.obtainMessage(20402, totalCount, task.taskId).sendToTarget();
			ArchiveUtils.extractZip(task.zipPath, task.destDir, task.taskId, task.handler3, task.lock, new UnZipCallback(this));
		}
	}

}
