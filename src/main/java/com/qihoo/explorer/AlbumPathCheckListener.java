/*
 * When a path is chosen, hides the activity's path bar if AlbumActivity.isPathInRoot accepts it;
 * otherwise the bar stays as it was.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.AlbumPathCallback;

final class AlbumPathCheckListener implements AlbumPathCallback {
	final AlbumActivity activity;

	AlbumPathCheckListener(AlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPathChosen(String s) {
		if (AlbumActivity.isPathInRoot(activity, s))
			activity.pathBar.setVisibility(8);
	}
}
