/*
 * Click handler for a row's status icon: it reads the group index stored as the view's tag and
 * pauses downloads in both the service and the activity. It then asks the activity to confirm
 * deleting that row's task.
 */
package com.qihoo.explorer.cloud;

import android.view.View;

final class ItemCheckListener implements View.OnClickListener {
	final TaskListAdapter adapter;
	private final TaskViewHolder holder;

	ItemCheckListener(TaskListAdapter adapter, TaskViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

    @Override
	public void onClick(View v) {
		int tag = ((Integer) v.getTag()).intValue();
		this.adapter.activity.transferService.pauseDownloads();
		this.adapter.activity.pauseDownloads();

		this.adapter.activity.showDeleteConfirm(
				this.holder.taskInfo, tag);
	}
}
