/*
 * Views of one download row plus its task; DownloadTransferListener reads the holder from each
 * row's tag and skips rows whose holder or taskInfo is null.
 */
package com.qihoo.explorer.cloud;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.explorer.model.TransportTaskInfo;

/** Container for a downloading item view */
public final class TaskViewHolder {
	public ImageView iconView;
	public TextView nameText;
	public ImageView statusIcon;
	public ProgressBar progressBar;
	public TextView statusText;
	public TransportTaskInfo taskInfo;
	final DownloadListActivity activity;

	public TaskViewHolder(DownloadListActivity activity) {
		this.activity = activity;
	}
}
