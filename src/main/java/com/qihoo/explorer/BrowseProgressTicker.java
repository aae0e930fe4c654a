/*
 * Adds 2 to the browse progress every 100 ms by reposting progressRunnable, and never shows more
 * than 90.
 */
package com.qihoo.explorer;

final class BrowseProgressTicker implements Runnable {
	
	final BrowseImageActivity activity;
	
	BrowseProgressTicker(final BrowseImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.loadProgress = this.activity.progressBar.getProgress() + 2;
		if (this.activity.loadProgress <= 90) {
			this.activity.progressBar.setProgress(this.activity.loadProgress);
		}
		// Once the bar sits at 90, each tick computes 92 and reposts. The loop ends only after
		// something else sets the bar to 100, which gives 102, removes the callbacks and resets
		// loadProgress.
		if (this.activity.loadProgress < 100) {
			this.activity.handler.postDelayed(this.activity.progressRunnable, 100);
		} else {
			this.activity.handler.removeCallbacks(this.activity.progressRunnable);
			this.activity.loadProgress = 0;
		}
	}
}
