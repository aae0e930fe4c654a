/*
 * Runnable that starts a MainBackgroundInitThread, so its cleanup work leaves the posting thread.
 */
package com.qihoo.explorer;

final class MainInitTrigger implements Runnable {

	final MainActivity activity;

	MainInitTrigger(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		new MainBackgroundInitThread(this).start();
	}

}
