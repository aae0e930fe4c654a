/*
 * Deletes the chosen big files off the UI thread and reports back through the fragment's handler.
 * It sends code 1 with the failed paths, or code 3 when stopped early.
 */
package com.qihoo.explorer.clean;

import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 删除大文件
 *
 */
final class DeleteFilesRunnable implements Runnable {

	final CleanBigFileFragment fragment;
	private final List items;

	DeleteFilesRunnable(CleanBigFileFragment fragment, List items) {
		this.fragment = fragment;
		this.items = items;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void run() {
		final ArrayList<String> failed = new ArrayList<String>();
		final ArrayList<String> succeeded = new ArrayList<String>();
		for (FileItem fileItem : (List<FileItem>) items) {
			// Checked before each file, so a stop takes effect between deletions rather than
			// partway through the list's current file.
			if (fragment.deleteThread.isInterrupted() || fragment.deleting) {
				break;
			}
			File f = fileItem.getFile();
			// Files that no longer exist are skipped and land in neither list.
			if (f.exists()) {
				final String path = f.getAbsolutePath();
				if (!f.delete()) {
					failed.add(path);
				} else {
					FileUtils.deleteEmptyParents(f);
					// A path with any segment starting with a dot is still removed from the view,
					// but it is not passed to the activity's deleteFiles.
					if (!path.contains("/.")) {
						succeeded.add(path);
					}
					fragment.removeFileByPath(path);
				}
			}
		}
		if (!succeeded.isEmpty()) {
			fragment.activity.deleteFiles(succeeded);
		}
		if (fragment.deleteThread.isInterrupted() || fragment.deleting) {
			// deletion interrupted
			fragment.handler.sendEmptyMessage(3);
			return;
		}

		fragment.handler.obtainMessage(1, failed).sendToTarget();
	}
}
