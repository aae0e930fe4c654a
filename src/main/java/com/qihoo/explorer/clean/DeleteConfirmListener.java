/*
 * Runs one full storage scan on the activity's scan thread. It trims the recycle bin, counts the
 * skipped cache folders, walks each storage volume through scanDirectory and finally scans the APK
 * folder. Progress lives in activity fields such as currentPath, scannedSize, totalSize and the
 * scanning flags, which the UI thread reads when msgScanProgress arrives. Each stage sets
 * currentPath before posting, so the status line names that stage.
 */
package com.qihoo.explorer.clean;

import com.qihoo.explorer.R;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.RecycleHelper;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class DeleteConfirmListener implements Runnable{
	final FileCleanActivity activity;
	DeleteConfirmListener(FileCleanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.scannedSize = 0;
		activity.scanning = true;
		activity.scanFinished = false;
		// Starts the two-second garbage refresh loop, which reschedules itself only while scanning
		// stays true.
		activity.handler.postDelayed(activity.refreshTask, 1000L);
		activity.currentPath = activity.getString(R.string.garbage_title_recycle_bin);
		activity.handler.obtainMessage(activity.msgScanProgress).sendToTarget();
		// This is the bin's excess over its limit: 120 MB held against a 100 MB limit gives 20 MB.
		// The difference is passed on as is, so it is negative when the bin is under its limit.
		final long garbageSize = RecycleHelper.getRecycleBinSize()
				- RecycleHelper.getMaxSizeBytes();
		RecycleHelper.freeSpace(garbageSize);
		activity.scannedSize += RecycleHelper.getTotalSize();
		activity.garbageFragment.updateSize(activity.scannedSize);

		if (BrowseCategoryFragment.storageVolumes == null) {
			BrowseCategoryFragment.storageVolumes = SdCardUtils.listVolumes();
		}
		activity.totalSize = SdCardUtils.sumStorage(BrowseCategoryFragment.storageVolumes).totalBytes;
		activity.handler.obtainMessage(activity.msgScanProgress).sendToTarget();

		// add the size of the skipped cache dirs, except the recycle bin (its entry is lower-cased)
		final Iterator<String> clear = activity.cachePaths.iterator();
		while (clear.hasNext()) {
			activity.currentPath = clear.next();
			if (activity.currentPath.indexOf("360explorerrecyclebin") < 0) {
				activity.handler.obtainMessage(activity.msgScanProgress).sendToTarget();
				activity.scannedSize += FileUtils.getDirectorySize(activity.currentPath);
			}
		}
		List<String> removePaths = new ArrayList<String>();
		// A volume whose path starts with an already scanned volume path is skipped. For example,
		// after /storage/sdcard0 a volume at /storage/sdcard0/ext is not walked again; only
		// volumes earlier in the list count.
		for (StorageVolume volume : BrowseCategoryFragment.storageVolumes) {
			boolean removePath = false;
			for (String removePathTmp : removePaths) {
				if (volume.path.startsWith(removePathTmp)) {
					removePath = true;
					break;
				}
			}
			if (!removePath) {
				activity.storageRoot = volume.path;
				activity.scanDirectory(new File(activity.storageRoot));
				removePaths.add(activity.storageRoot);
			}
		}
		activity.currentPath = activity.getString(R.string.garbage_title_media_cache);
		activity.handler.obtainMessage(activity.msgScanProgress).sendToTarget();
		activity.garbageFragment.scanApkDir();
		// Set before msgCacheDone, so updateProgress stops overwriting the full bars that
		// updateAllFragments sets.
		activity.scanning = false;
		activity.scanFinished = true;
		activity.handler.sendEmptyMessage(activity.msgCacheDone);
	}
}
