/*
 * Confirms or cancels deleting the current selection. Confirming expands the selected paths into
 * one flat list, queues a single FileDeleteTask for it and shows the task's progress. A directory
 * contributes the paths FileListManager lists under it, and a file contributes itself. Cancelling
 * only redraws the detail grid.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.cache.FileListManager;
import com.qihoo.explorer.task.FileDeleteTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class AlbumOperationCallback implements ActionListener {
	final AlbumActivity activity;

	AlbumOperationCallback(AlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onConfirm() {
		List<String> list = new ArrayList<String>();
		// Iterates over a copy of the shared selection, so changes to selectedPaths during the
		// loop cannot break the iteration.
		List<String> list1 = new ArrayList<String>(BrowseBaseFragment.selectedPaths);
		for (String s : list1) {
			if (new File(s).isDirectory()) {
				// A separator is appended before listing, so /sdcard/DCIM/Trip becomes
				// /sdcard/DCIM/Trip/. The directory's own path is not added to the list.
				List<String> list2 = FileListManager.getInstance().listPaths(new StringBuilder(String.valueOf(s))
						.append(File.separator).toString());
				list.addAll(list2);
			} else {
				list.add(s);
			}
		}

		FileDeleteTask filedeletetask = new FileDeleteTask(list);
		int i = TaskManager.getInstance().addTask(filedeletetask);
		AlbumActivity.showTaskProgress(activity, i);
	}

	@Override
	public final void onCancel() {
		activity.detailAdapter.notifyDataSetChanged();
	}
}
