/*
 * Runnable that runs the update check for the main activity when it executes.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.update.UpdateHelper;

final class MainUpdateTask implements Runnable {

	final MainActivity activity;

	MainUpdateTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		UpdateHelper.checkUpdate(this.activity);
	}

}
