/*
 * Runnable that calls the layout's reset when run, for example when posted to a handler.
 */
package com.qihoo.explorer.view;

final class ProgressLayoutRunnable implements Runnable {

	final QProgressLayout layout;

	ProgressLayoutRunnable(QProgressLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		this.layout.reset();
	}

}
