/*
 * Deletes owner.paths on the cloud in batches of ten through FileDeleter and
 * CloudDeleteTask.deleteBatch, posting 22104 with the progress after each full batch. The leftover
 * partial batch is sent after the loop. The run ends with 22102, carrying a result code and the
 * number of failed paths, then 20092; a cancelled run posts only 22105.
 */
package com.qihoo.explorer.task;

import android.text.TextUtils;

import com.qihoo.explorer.util.FileUtils;
import com.qihoo.yunpan.sdk.android.http.api.FileDeleter;

import java.util.ArrayList;
import java.util.List;

final class CloudDeleteRunnable implements Runnable {
	final CloudDeleteTask owner;

	CloudDeleteRunnable(CloudDeleteTask owner) {
		this.owner = owner;
	}

	public final void run() {
		int failCount = 0;
		FileDeleter deleter = new FileDeleter();
		List<String> deleteList = new ArrayList<String>();
		// The parent directory is taken from the first path only, and the same value is used for
		// every batch.
		String dirInfo = FileUtils.getParentDirectory(owner.paths.get(0));

		int currentIndex = 0;
		int errorCode = -2;
		String dstName = null;

		int total = owner.paths.size();
		while (currentIndex < total) {
			if (owner.isCancelled()) {
				break;
			}

			dstName = owner.paths.get(currentIndex++);
			deleter.addName(dstName);
			deleteList.add(dstName);
			// 每10个路径提交一次删除
			if (currentIndex % 10 == 0) {
				errorCode = CloudDeleteTask.deleteBatch(deleter, deleteList, dirInfo);
				if (errorCode != 0) {
					// A failed batch counts every path in it as failed.
					failCount += deleteList.size();
				}

				deleteList.clear();
				// A new deleter is made because the old one still holds names that were already
				// sent.
				deleter = new FileDeleter();
				owner.progress = Math.max(owner.progress, currentIndex * 100 / total);
				owner.handler.obtainMessage(22104, owner.progress, owner.taskId, dstName)
						.sendToTarget();
			}
		}

		if (owner.isCancelled()) {
			owner.handler.obtainMessage(22105, -1, owner.taskId).sendToTarget();
			return;
		}

		// If dirInfo is empty, the leftover paths are not sent at all; errorCode becomes -2, so
		// they are counted as failed.
		if (!deleteList.isEmpty() && !TextUtils.isEmpty(dirInfo)) {
			errorCode = CloudDeleteTask.deleteBatch(deleter, deleteList, dirInfo);
		} else if (!deleteList.isEmpty()) {
			errorCode = -2;
		}

		// When the path count is a multiple of ten, deleteList is empty here. errorCode then keeps
		// the last batch's result, and nothing more is added to failCount.
		if (errorCode != 0) {
			failCount += deleteList.size();
		}

		if (errorCode == 0) {
			errorCode = 100001;
		}

		owner.handler.obtainMessage(22102, errorCode, owner.taskId, failCount)
				.sendToTarget();
		owner.handler.obtainMessage(20092, -1, owner.taskId).sendToTarget();
	}
}
