/*
 * Thread started by MainInitTrigger. In order, it cancels all TaskManager tasks, cancels the app
 * notification and syncs categories, all off the posting thread.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AppUtils;

final class MainBackgroundInitThread extends Thread {

	final MainInitTrigger trigger;

	MainBackgroundInitThread(MainInitTrigger trigger) {
		this.trigger = trigger;
	}

	@Override
	public void run() {
		TaskManager.getInstance().cancelAll();
		AppUtils.cancelNotification();
		AppUtils.syncCategories();
	}

}
