/*
 * Sends the user to a chosen directory by storing Dir mode and the target path in MainActivity's
 * static fields, then finishing AlbumActivity.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.JumpListener;

/**
 * 跳转到所选目录
 */
final class AlbumMoveListener implements JumpListener {
	final AlbumActivity activity;

	AlbumMoveListener(AlbumActivity activity) {
		this.activity = activity;
	}

	@Override public final void onJump(String target) {
		MainActivity.currentTab = NavigationMode.Dir;
		MainActivity.pendingPath = target;
		activity.finish();
	}
}
