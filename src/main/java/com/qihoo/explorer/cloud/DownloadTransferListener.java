/*
 * Feeds transfer callbacks into the download list. A status change goes to the task found by local
 * path and sends redraw message 1001. Progress reports are throttled and applied to the first
 * visible row whose task matches both paths. At 100 percent a DelayedMarkFinishedTask is posted to
 * run after 100 ms.
 */
package com.qihoo.explorer.cloud;

import android.view.View;
import android.widget.ProgressBar;

import com.qihoo.explorer.R;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.callback.ItemCallback;
import com.qihoo.explorer.util.FileUtils2;

import java.io.File;

final class DownloadTransferListener implements ItemCallback {
	final DownloadListActivity activity;

	DownloadTransferListener(DownloadListActivity activity) {
		this.activity = activity;
	}

	private static DownloadListActivity getActivity(DownloadTransferListener listener) {
		return listener.activity;
	}

	@Override
	public final void onItem(String localPath, int status) {
		TransportTaskInfo task = this.activity.findTask(localPath);
		if (task == null)
			return;
		task.status = status;
		// Every reported status is put in abortTasks, and 1001 asks for a redraw.
		this.activity.abortTasks.add(task);
		this.activity.mUiThreadMsgHandler.sendEmptyMessage(1001);
	}

	@Override
	public final void onItemPair(String localPath, String remotePath, int percent) {
		// Reports from 0 to 99 within 50 ms of the last refresh are dropped, e.g. last refresh at
		// 1000 and a report at 1030; negative and 100-or-above reports always pass.
		if (percent >= 0 && percent < 100) {
			long curr = System.currentTimeMillis();
			if (curr - this.activity.lastRefreshTime < 50L)
				return;
		}
		this.activity.lastRefreshTime = System.currentTimeMillis();
		int childCount = this.activity.expandList.getChildCount();
		ProgressBar progressBar;
		for (int i = 0; i < childCount; i++) {
			TaskViewHolder holder = (TaskViewHolder) this.activity.expandList
					.getChildAt(i).getTag();
			if (holder == null || holder.taskInfo == null) {
				continue;
			}
			// A row matches on the temporary file name the transfer reports, except that a name
			// ending in the separator is compared as it is.
			String tempPath = holder.taskInfo.localFileName.endsWith(File.separator) ? holder.taskInfo.localFileName
					: FileUtils2.getTempFileName(holder.taskInfo.localFileName);

			if (!localPath.equals(tempPath)
					|| !remotePath.equals(holder.taskInfo.remoteFileName)) {
				continue;
			}

			// A negative percent marks the row failed with status 3 and shows the error text in
			// place of the bar.
			if (percent < 0) {
				holder.progressBar.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText(R.string.download_error);
				holder.taskInfo.status = 3;
			} else if (holder.progressBar.getVisibility() == View.GONE) {
				holder.statusText.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
			}

			percent = Math.min(percent, 100);
			progressBar = holder.progressBar;
			String tag = progressBar.getTag().toString();
			// The bar's tag must name the holder's local file, otherwise the update stops here.
			if (!holder.taskInfo.localFileName.equals(tag)) {
				break;
			}
			int progress = progressBar.getProgress();
			// Progress never goes backwards: a report at or below the bar's value is ignored.
			if (percent <= progress) {
				break;
			}
			holder.taskInfo.progress = percent;
			progressBar.setProgress(percent);
			break;
		}

		if (percent >= 100)
			this.activity.mUiThreadMsgHandler.postDelayed(new DelayedMarkFinishedTask(
					this, localPath, remotePath), 100L);
	}
}
