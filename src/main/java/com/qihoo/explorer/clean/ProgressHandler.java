/*
 * While scanning is true, asks for a garbage view refresh and reposts itself through refreshTask
 * every two seconds; once scanning is false the loop ends.
 */
package com.qihoo.explorer.clean;

final class ProgressHandler implements Runnable {
		final FileCleanActivity activity;
		
		ProgressHandler(FileCleanActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void run() {
			if (activity.scanning) {
				activity.handler.sendEmptyMessage(activity.msgGarbageRefresh);
				activity.handler.postDelayed(activity.refreshTask, 2000L);
			}
		}
	}
