/*
 * Answers the confirm dialog that AlbumViewCallback.onDrop shows when photos are dropped on an
 * album. Confirming builds the target directory from the album at the stored position and queues a
 * FileMoveTask for the shared selection. Cancelling only clears the grid's selection state.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.task.FileMoveTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ActionListener;

import java.io.File;

final class AlbumMoveConfirmListener implements ActionListener {
	final AlbumViewCallback callback;

	private final int position;

	AlbumMoveConfirmListener(AlbumViewCallback callback, int i) {
		this.callback = callback;
		position = i;
	}

	@Override
	public final void onConfirm() {
		// The trailing separator makes the target a directory prefix; for example, an album at
		// /sdcard/DCIM becomes /sdcard/DCIM/. The result is also kept in the static
		// AlbumActivity.targetDir.
		AlbumActivity.targetDir = new StringBuilder(String.valueOf(((FileInfo) callback.activity.albumAdapter.getItem(position))
				.getAbsolutePath())).append(File.separator).toString();
		FileMoveTask filemovetask = new FileMoveTask(BrowseBaseFragment.selectedPaths, AlbumActivity.targetDir);
		int i = TaskManager.getInstance().addTask(filemovetask);
		AlbumActivity.showMoveProgress(callback.activity, i);
	}

	@Override
	public final void onCancel() {
		// The reset runs only while the detail adapter is still in edit mode; otherwise cancelling
		// changes nothing.
		if (callback.activity.detailAdapter.editMode) {
			callback.activity.albumGrid.selectionMode = false;
			callback.activity.detailAdapter.notifyDataSetChanged();
			callback.activity.albumAdapter.selectedPosition = -1;
			callback.activity.albumAdapter.notifyDataSetChanged();
		}
	}
}
