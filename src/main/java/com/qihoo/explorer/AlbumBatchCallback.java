/*
 * Handles the per-file choice made while an album copy works through its pending files one at a
 * time. Each handler gets the path the choice applies to and a flag. With the flag false, only
 * that path is settled: it is removed from the pending list, and the copy either moves to the next
 * file or finishes when none are left. With the flag true, the choice covers every pending path
 * and the copy finishes at once.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.AlbumCheckCallback;

import java.util.List;

final class AlbumBatchCallback implements AlbumCheckCallback {
	final AlbumActivity activity;
	/**
	 * Pending paths for this copy. This same list is handed back to AlbumActivity.copyNextFile,
	 * and entries are removed here as each file is settled.
	 */
	private final List remainingPaths;
	private final int taskId;
	private final String targetPath;

	AlbumBatchCallback(AlbumActivity activity, List list, int i, String s) {
		this.activity = activity;
		remainingPaths = list;
		taskId = i;
		targetPath = s;
	}

	@Override
	public final void onDiscard(String s, boolean flag) {
		if (!flag) {
			remainingPaths.remove(s);
			if (!remainingPaths.isEmpty())
				AlbumActivity.copyNextFile(activity, taskId, remainingPaths, targetPath);
			else
				AlbumActivity.finishCopy(activity, targetPath, taskId, false);
		} else {
			// Discarding with the flag set drops every pending path, so none of them is recorded
			// in skippedPaths or ignoredPaths.
			remainingPaths.clear();
			AlbumActivity.finishCopy(activity, targetPath, taskId, false);
		}
	}

	@Override
	public final void onSkip(String s, boolean flag) {
		if (!flag) {
			activity.skippedPaths.add(s);
			remainingPaths.remove(s);
			if (!remainingPaths.isEmpty())
				AlbumActivity.copyNextFile(activity, taskId, remainingPaths, targetPath);
			else
				AlbumActivity.finishCopy(activity, targetPath, taskId, false);
		} else {
			// Every path still pending is recorded as skipped, including s if it is still in the
			// list. The pending list itself is left as it is.
			activity.skippedPaths.addAll(remainingPaths);
			AlbumActivity.finishCopy(activity, targetPath, taskId, false);
		}
	}

	@Override
	public final void onIgnore(String s, boolean flag) {
		if (!flag) {
			activity.ignoredPaths.add(s);
			remainingPaths.remove(s);
			if (!remainingPaths.isEmpty())
				AlbumActivity.copyNextFile(activity, taskId, remainingPaths, targetPath);
			else
				AlbumActivity.finishCopy(activity, targetPath, taskId, false);
		} else {
			activity.ignoredPaths.addAll(remainingPaths);
			AlbumActivity.finishCopy(activity, targetPath, taskId, false);
		}
	}
}
