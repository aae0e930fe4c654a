/*
 * Receives a new album name, adds it as a folder to AlbumActivity's navigation adapter, redraws
 * that list and scrolls it to position 0.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.InputCallback;

/**
 * 新建专辑
 */
final class AlbumAddListener implements InputCallback {
	final AlbumActivity activity;

	AlbumAddListener(AlbumActivity activity) {
		this.activity = activity;
	}

	@Override public final void onInput(String value) {
		activity.mNavAdapter.addFolder(value);
		activity.mNavAdapter.notifyDataSetChanged();
		activity.scrollNavTo(0);
	}
}
