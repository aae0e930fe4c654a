/*
 * Caches the views of one upload row, plus the task it is currently bound to.
 * TransportProgressListener finds rows by the names of this task.
 */
package com.qihoo.explorer.cloud;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.explorer.model.TransportTaskInfo;

public final class UploadItemHolder {

	public ImageView checkbox;
	public TextView fileNameView;
	public ProgressBar progressBar;
	public TextView statusView;
	/**
	 * Replaced on every bind when the row is recycled for another task.
	 */
	public TransportTaskInfo task;
	public ImageView icon;
	
	final UploadListActivity activity;
	
	public UploadItemHolder(final UploadListActivity activity) {
		this.activity = activity;
	}
}
