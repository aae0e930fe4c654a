/*
 * Adds the entered text to the album adapter as a new entry, redraws the album list and passes 0
 * to AlbumActivity.updateEmptyState.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.AlbumStringCallback;

final class AlbumRefreshListener implements AlbumStringCallback {
	final AlbumActivity activity;

	AlbumRefreshListener(AlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTextEntered(String s) {
		activity.albumAdapter.addItem(s);
		activity.albumAdapter.notifyDataSetChanged();
		AlbumActivity.updateEmptyState(activity, 0);
	}

}
