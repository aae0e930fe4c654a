/*
 * When a path is chosen, hides the activity's path bar if AlbumActivity.isPathVisible accepts it;
 * otherwise the bar stays as it was.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.AlbumPathCallback;

final class AlbumPathFilterListener implements AlbumPathCallback {
	final AlbumActivity activity;

	AlbumPathFilterListener(AlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPathChosen(String s) {
		if (AlbumActivity.isPathVisible(activity, s))
			activity.pathBar.setVisibility(8);
	}
}
