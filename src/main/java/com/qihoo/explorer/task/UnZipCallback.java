/*
 * Relays extraction events for one unzip run to the task's handler.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.util.DeleteProgressListener;
import com.qihoo.explorer.util.SdCardUtils;

import java.io.File;

final class UnZipCallback implements DeleteProgressListener {
	final UnZipRunnable owner;

	UnZipCallback(UnZipRunnable runnable) {
		owner = runnable;
	}

	@Override
	public final void onFileStart(String entryName, int taskId) {
		// Each entry is recorded so that onComplete can hand the whole list to the copy helper.
		owner.task.entries.add(entryName);
		String tag = SdCardUtils.findVolumeRoot(entryName);
		// The entry's volume root is replaced by a separator, so the message carries a
		// volume-relative path; replaceFirst reads that root as a regular expression.
		owner.task.handler.obtainMessage(20403, -1, taskId, entryName.replaceFirst(tag, File.separator)).sendToTarget();
	}

	@Override
	public final void onComplete(int taskId) {
		owner.task.copyHelper.copyFiles(owner.task.entries);
		owner.task.copyHelper.refreshBrowser();

		// A cancelled run sends only 20406; a finished one sends 20405 and then 20092, and both
		// carry destDir.
		if (owner.task.isCancelled()) {
			owner.task.handler.obtainMessage(20406, -1, taskId, owner.task.destDir).sendToTarget();
		} else {
			owner.task.handler.obtainMessage(20405, -1, taskId, owner.task.destDir).sendToTarget();
			owner.task.handler.obtainMessage(20092, -1, taskId).sendToTarget();
		}
	}
}
