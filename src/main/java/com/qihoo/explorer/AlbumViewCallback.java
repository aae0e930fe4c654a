/*
 * Receives scroll and drag events from the album view. onScrollBegin records the time and first
 * visible position that isScrollingFast later compares against, and onScrollChanged loads
 * thumbnails only when that test passes. A drop on an album opens a confirm dialog, and
 * AlbumMoveConfirmListener carries out the move.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.listener.AlbumViewListener;
import com.qihoo.explorer.util.ToastUtil;
import com.qihoo.explorer.view.ConfirmDialog;

final class AlbumViewCallback implements AlbumViewListener {
	final AlbumActivity activity;

	AlbumViewCallback(AlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScrollBegin() {
		activity.detailAdapter.lastScrollTime = System.currentTimeMillis();
		activity.detailAdapter.lastFirstVisible = activity.albumGrid.getFirstVisiblePosition();
	}

	@Override
	public final void onScrollChanged(int i) {
		if (activity.detailAdapter.isScrollingFast(i))
			activity.detailAdapter.loadVisibleImages();
	}

	@Override
	public final void onDragOver(int i, int j) {
		activity.albumAdapter.findPosition(i, j);
	}

	@Override
	public final void onScrolling() {
		activity.detailAdapter.thumbLoader.pause();
	}

	/**
	 * Move
	 */
	@Override
	public final void onDrop(int i, int j) {
		int k = activity.albumAdapter.findPosition(i, j);
		// A negative position means the drop hit no album. A drop on the album already open is
		// refused too, and neither case shows the dialog.
		if (k < 0) {
			ToastUtil.showToast(activity, R.string.tip_cant_move_to_invalid_album);
			return;
		}
		if (k == activity.selectedPosition) {
			ToastUtil.showToast(activity, R.string.tip_cant_move_to_source_album);
			return;
		} else {
			// The dialog's listener keeps this callback and the target position k, so confirming
			// later moves the files to that album.
			ConfirmDialog dialog = new ConfirmDialog(activity, new AlbumMoveConfirmListener(this, k));
			dialog.setTitleText(activity.getString(R.string.move)).setMessageText(activity.getString(R.string.is_move)).show();
			return;
		}
	}
}
