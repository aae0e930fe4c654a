/*
 * Resolves copy/move name conflicts for AlbumActivity one source at a time. Without applyAll, each
 * callback removes the given source from the shared items list, then either reopens the conflict
 * dialog for what remains or calls finishCopyMove with the same tag and position once the list is
 * empty. With applyAll the choice covers all remaining items at once. Jump records nothing,
 * replace records sources in activity.skippedSources, and save-all records them in
 * activity.extraSources.
 */
package com.qihoo.explorer;

import java.util.List;

import com.qihoo.explorer.view.ConflictListener;

/**
 * 冲突确认监听器
 */
final class AlbumCheckListener implements ConflictListener {
	final AlbumActivity activity;
	private final List<String> items;
	private final int position;
	private final String tag;

	AlbumCheckListener(AlbumActivity activity, List<String> items, int position, String tag) {
		this.activity = activity;
		this.items = items;
		this.position = position;
		this.tag = tag;
	}

	@Override public void onJump(String source, boolean applyAll) {
		if (!applyAll) {
			items.remove(source);
			// Example: items [a, b] with a jumped leaves [b], so the dialog is shown again for b
			// alone.
			if (!items.isEmpty()) {
				activity.showConflictDialog(position, items, tag);
			} else {
				activity.finishCopyMove(tag, position, false);
			}
		} else {
			items.clear();
			activity.finishCopyMove(tag, position, false);
		}
	}

	@Override public void onReplace(String source, boolean applyAll) {
		if (!applyAll) {
			activity.skippedSources.add(source);
			items.remove(source);
			if (!items.isEmpty()) {
				activity.showConflictDialog(position, items, tag);
			} else {
				activity.finishCopyMove(tag, position, false);
			}
		} else {
			activity.skippedSources.addAll(items);
			activity.finishCopyMove(tag, position, false);
		}
	}

	@Override public void onSaveAll(String source, boolean applyAll) {
		if (!applyAll) {
			activity.extraSources.add(source);
			items.remove(source);
			if (!items.isEmpty()) {
				activity.showConflictDialog(position, items, tag);
			} else {
				activity.finishCopyMove(tag, position, false);
			}
		} else {
			activity.extraSources.addAll(items);
			activity.finishCopyMove(tag, position, false);
		}
	}
}
