/*
 * Handles the delete confirmation for selected album entries. It expands the selection into file
 * paths, queues one FileDeleteTask and shows the delete dialog for that task id; cancelling only
 * redraws the detail list.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.task.FileDeleteTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.database.ScanNewDatabase;
import com.qihoo.explorer.view.ConfirmListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class AlbumSelectionListener implements ConfirmListener {
	final AlbumActivity activity;

	AlbumSelectionListener(AlbumActivity activity) {
		this.activity = activity;
	}

	/**
	 * 删除确认
	 */
	@Override
	public final void onConfirm() {
		List<String> files = new ArrayList<String>();
		// The loop works on a copy of the static selection, so later changes to selectedPaths do
		// not affect it.
		ArrayList<String> paths = new ArrayList<String>(BrowseBaseFragment.selectedPaths);
		for (String path : paths) {
			File file = new File(path);
			if (file.isDirectory()) {
				// A directory is replaced by the paths the scan database returns for it; the
				// separator is appended first, so /a/b is looked up as /a/b/.
				String prefix = path + File.separator;
				List<String> children = ScanNewDatabase.defaultDbName().queryPathsByAlbumPath(prefix);
				files.addAll(children);
			} else {
				files.add(path);
			}
		}
		int taskId = TaskManager.getInstance().addTask(new FileDeleteTask(files));
		activity.showDeleteDialog(taskId);
	}

	@Override
	public final void onCancel() {
		activity.mDetailAdapter.notifyDataSetChanged();
	}
}
