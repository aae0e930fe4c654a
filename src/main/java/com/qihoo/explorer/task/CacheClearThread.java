/*
 * Clears cached data on a worker thread for a CacheClearTask and reports each outcome through the
 * owner's handler, with the owner's taskId as arg2. Cancellation is checked twice: after the first
 * directory tree is deleted, and again after the remaining work. A cancelled run posts 20902,
 * while a finished run posts 20901 and then 20092.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.database.DownloadDbHelper;
import com.qihoo.explorer.util.UserHelper;

import java.io.File;

final class CacheClearThread extends Thread {
	final CacheClearTask owner;

	CacheClearThread(CacheClearTask owner) {
		this.owner = owner;
	}

	public final void run() {
		// 清空下载记录
		if (Long.valueOf(UserHelper.getUserQid()) > 0) {
			DownloadDbHelper.getInstance().deleteCompleted();
		}

		owner.deleteTree(new File(AppConstants.YUNPAN_PATH));

		// Even on this early cancel the category cache is still reset, but only after 20902 has
		// been posted.
		if (owner.isCancelled()) {
			owner.handler.obtainMessage(20902, -1, owner.taskId).sendToTarget();
			// 清空缓存类型
			owner.resetCategoryCache();
		} else {
			owner.deleteTree(new File(AppConstants.APP_DIR_PATH));

			// 清空App TMP目录
			owner.deleteTree(new File(AppConstants.TMP_PATH));

			// 清空缓存类型
			owner.resetCategoryCache();

			// This second check catches a cancel that arrived while the later trees were being
			// deleted.
			if (owner.isCancelled()) {
				owner.handler.obtainMessage(20902, -1, owner.taskId).sendToTarget();
			} else {
				owner.handler.obtainMessage(20901, -1, owner.taskId).sendToTarget();
				owner.handler.obtainMessage(20092, -1, owner.taskId).sendToTarget();
			}
		}
	}
}
