/*
 * Receives transfer callbacks and mirrors them into the upload list. onItem records a status
 * change for a known task and asks the handler to refresh. onItemPair updates the progress bar of
 * the visible row that matches both the local and remote names. It throttles intermediate updates,
 * marks failures, and 100 ms after completion posts a DelayedRemoveTask.
 */
package com.qihoo.explorer.cloud;

import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.callback.ItemCallback;
import com.qihoo.explorer.model.TransportTaskInfo;

final class TransportProgressListener implements ItemCallback {
	
	final UploadListActivity activity;
	/**
	 * One timestamp is shared by all transfers, so the throttle is per listener, not per file.
	 */
	private long lastUpdateTime;

	TransportProgressListener(final UploadListActivity activity) {
		this.activity = activity;
		this.lastUpdateTime = 0;
	}

	@Override
	public final void onItem(final String pathFrom, final int status) {
		// Callbacks for paths with no matching task are ignored.
		final TransportTaskInfo task = UploadListActivity.findTask(this.activity, pathFrom);
		
		if (null != task) {
			task.status = status;
			// The task is queued in pendingRetryTasks, and message 1001 lets the handler act on
			// it.
			this.activity.pendingRetryTasks.add(task);
			this.activity.handler.sendEmptyMessage(1001);
		}
	}
	
	// set the taskInfo's status and progress.
	@Override
	public final void onItemPair(final String localFileName, final String fileNameTo, int progress) {
		// Updates from 0 to 99 are throttled to one per 50 ms, while completion and errors always
		// pass. Calls at 0, 30 and 60 ms draw at 0 and 60.
		final int SLEEP_MS = 50;
		boolean updateView = false;
		if (progress >= 100 || progress < 0) {
			updateView = true;
			this.lastUpdateTime = System.currentTimeMillis();
		} else if (System.currentTimeMillis() - this.lastUpdateTime >= SLEEP_MS) {
			updateView = true;
			this.lastUpdateTime = System.currentTimeMillis();
		}
		if (updateView) {
			UploadItemHolder holder;
			final ListView listView = this.activity.listView;
			// Only rows currently on screen are searched. Off-screen tasks keep their stored
			// progress until they are bound again.
			for (int i = 0, count = listView.getChildCount(); i < count; i ++) {
				holder = (UploadItemHolder) listView.getChildAt(i).getTag();
				if (null != holder && null != holder.task
						&& localFileName.equals(holder.task.localFileName)
						&& fileNameTo.equals(holder.task.remoteFileName)) {
					// A negative progress marks an error. The bar is hidden, the error text is
					// shown, and the task status becomes 3.
					if (progress < 0) {
						holder.progressBar.setVisibility(TextView.GONE);
						holder.statusView.setVisibility(TextView.VISIBLE);
						holder.statusView.setText(R.string.upload_error);
						holder.task.status = 3;
					} else if (holder.progressBar.getVisibility() == TextView.GONE) {
						holder.statusView.setVisibility(TextView.GONE);
						holder.progressBar.setVisibility(TextView.VISIBLE);
					}

					// For example, 120 becomes 100. The clamped value is also used for the
					// completion check below.
					progress = Math.min(progress, 100);
					// The bar's tag is the remote name set at bind time. Checking it guards
					// against a recycled row whose tag has changed.
					if (fileNameTo.equals(holder.progressBar.getTag().toString())) {
						// Progress only moves forward. A late smaller value leaves both the bar
						// and task.progress as they are.
						if (progress > holder.progressBar.getProgress()) {
							holder.task.progress = progress;
							holder.progressBar.setProgress(progress);
						}
					}
					break;
				}
			}
			// Completion always reaches this point, because progress >= 100 bypasses the throttle.
			// It is posted even when no visible row matched.
			if (progress >= 100) {
				this.activity.handler.postDelayed(new DelayedRemoveTask(this, localFileName, fileNameTo), 100);
			}
		}
	}
}
