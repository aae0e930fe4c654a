/*
 * Deletes paths on a worker thread and reports through the handler. collectFiles walks a tree and
 * feeds addDeletePath, which hands batches to the recorder once there are more than 300 paths.
 * deleteFiles removes a list of paths, posts 20103 as progress and 20102 with the number of paths
 * that still exist, then 20092. hasEnoughSpace checks the first target's volume against free-space
 * limits.
 */
package com.qihoo.explorer.task;

import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.database.RecycleHelper;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.operation.FileDeleteHelper;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.StorageVolume;
import com.qihoo.explorer.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileDeleteTask extends FileBaseTask {

	public static final String TASK_NAME = "FileDeleteTask";

	List<String> targets = null;

	FileDeleteHelper recorder = null;

	/**
	 * Set only when the target list is not empty.
	 */
	boolean toTrash = false;

	public FileDeleteTask(List<String> targets) {
		this(targets, false);
	}

	public FileDeleteTask(List<String> targets, boolean toTrash) {
		this.targets = new ArrayList<String>(targets);
		// An empty list leaves recorder null and task name empty. execute then posts only 20092.
		if (this.targets == null || this.targets.isEmpty()) {
			return;
		}

		this.recorder = new FileDeleteHelper();
		this.toTrash = toTrash;

		// The plural resource is used for more than one target; both are formatted with the first
		// target's file name.
		int resId = (this.targets != null && this.targets.size() > 1) ? R.string.task_name_delete
				: R.string.task_name_delete_single;
		taskName = QihooApplication.getAppContext().getString(resId,
				FileUtils.getFileName(this.targets.get(0)));
	}

	@Override
	public final void execute() {
		if (this.targets == null || this.targets.isEmpty()) {
			this.handler.obtainMessage(20092, -1, taskId)
					.sendToTarget();
			return;
		}

		// cancel interrupts this thread through interruptWorker.
		worker = new Thread(new RecycleTaskRunnable(this));
		worker.start();
	}

	/**
	 * A depth-first walk that adds each writable child before its folder, so a folder's contents
	 * come ahead of the folder in paths. Missing or unwritable entries are left out. An unlistable
	 * folder is left out entirely, including the folder itself.
	 */
	void collectFiles(File file, List<String> paths, final String basePath,
			final String targetPath) {
		if (file == null || !file.exists() || !file.canWrite()) {
			return;
		}

		if (file.isDirectory()) {
			File[] files = file.listFiles();

			if (files == null) {
				return;
			}

			for (File child : files) {
				if (child.canWrite()) {
					if (child.isDirectory()) {
						collectFiles(child, paths, basePath, targetPath);
					} else {
						addDeletePath(child.getAbsolutePath(), paths, basePath,
								targetPath);
					}
				}
			}
		}

		addDeletePath(file.getAbsolutePath(), paths, basePath, targetPath);
	}

	private static void applyAttributes(File file, boolean restore) {
		if (file == null || !file.exists() || !file.canWrite()) {
			return;
		}

		int mode = restore ? 0 : 8;
		String mountPoint = SdCardUtils.findVolumeRoot(file.getAbsolutePath());
		boolean rootChanged = com.qihoo.explorer.util.RecycleHelper.moveIntoBin(mountPoint, file, mode);
		if (rootChanged) {
			RecycleHelper.getInstance().flushModels();
		}
	}

	void addDeletePath(String path, List<String> paths, final String basePath,
			final String targetPath) {
		// The first occurrence of targetPath in path is replaced by basePath before the path is
		// stored.
		paths.add(StringUtil.replaceFirst(path, targetPath, basePath));
		// hand the collected paths over in batches
		if (paths.size() > 300) {
			this.recorder.deleteFiles(paths);
			paths.clear();
		}
	}

	void deleteFiles(List<String> paths) {
		int total = paths.size();
		// Under 100 paths, progress is posted after every file; otherwise it is posted after every
		// second file.
		int step = total < 100 ? 1 : 2;
		int index = 0;
		for (String path : paths) {
			if (isCancelled()) {
				break;
			}

			File file = new File(path);

			index++;

			FileUtils.deleteFile(file);

			if (index % step == 0) {
				// Capped at 99. For example, with 250 paths, index 2 gives 0, and index 250 gives
				// 100, which is posted as 99.
				this.progress = Math.min(99, (index * 100) / total);
				this.handler.obtainMessage(20103,
						this.progress, this.taskId, path).sendToTarget();
			}
		}

		// Counts every path that still exists, including those left unvisited by a cancel. An
		// empty list posts 0 and never divides by total.
		int ret = 0;
		for (String path : paths) {
			File file = new File(path);
			if (file.exists()) {
				ret++;
			}
		}
		this.handler.obtainMessage(20102, ret, this.taskId,
				Boolean.valueOf(false)).sendToTarget();

		this.handler.obtainMessage(20092, -1, taskId)
				.sendToTarget();
	}

	/**
	 * Checks the volume of the first target. Returns true when there are no targets or no mount
	 * point, and false when the volume is not listed. Otherwise it returns true when free space is
	 * under 5% of the total or below the recycle bin's size cap.
	 */
	boolean hasEnoughSpace() {
		if (targets == null || targets.isEmpty()) {
			return true;
		}

		String mountPoint = SdCardUtils.findVolumeRoot(targets.get(0));
		if (TextUtils.isEmpty(mountPoint)) {
			return true;
		}

		// A static list shared with BrowseCategoryFragment, loaded only when no one has filled it
		// yet.
		if (BrowseCategoryFragment.storageVolumes == null) {
			BrowseCategoryFragment.storageVolumes = SdCardUtils.listVolumes();
		}

		StorageVolume storageInfo = null;
		for (StorageVolume info : BrowseCategoryFragment.storageVolumes) {
			if (info.path.equals(mountPoint)) {
				storageInfo = info;
				break;
			}
		}
		if (storageInfo == null) {
			return false;
		}

		storageInfo.refreshStats();
		long freeSpace = storageInfo.totalBytes - storageInfo.usedBytes;
		// The percentage is truncated: with a total of 1000 and 49 bytes free it gives 4, which is
		// under 5.
		if ((int) (100 * freeSpace / storageInfo.totalBytes) < 5
				|| freeSpace < com.qihoo.explorer.util.RecycleHelper.getMaxSizeBytes()) {
			return true;
		}

		return false;
	}

	@Override
	public final void cancel() {
		interruptWorker();
	}

	@Override
	public final void release() {
	}
}
