/*
 * Asks to delete an upload row when its checkbox image is clicked. Before the confirm dialog
 * opens, it pauses uploads in both the transfer service and the activity. DeleteTaskListener and
 * UploadTaskThread resume them afterwards.
 */
package com.qihoo.explorer.cloud;

import android.view.View;

final class CheckboxClickListener implements View.OnClickListener {
	
	final UploadListAdapter adapter;
	private final UploadItemHolder holder;

	CheckboxClickListener(final UploadListAdapter adapter, final UploadItemHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}
	
	// pause the transfers and handle the clicked task.
	@Override
	public final void onClick(final View view) {
		// The tag is the Integer group position that UploadListAdapter stored on the checkbox, and
		// it is passed on as the third argument of confirmDeleteTask.
		final int status = ((Integer) view.getTag()).intValue();
		// Uploads are paused first so the task cannot change state while the dialog is open.
		adapter.activity.transferService.pauseUploads();
		adapter.activity.pauseUploads();
		UploadListActivity.confirmDeleteTask(adapter.activity, holder.task, status);
	}
}
