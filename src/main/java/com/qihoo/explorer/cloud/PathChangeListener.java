/*
 * Watches the path bar of the remote folder chooser and reloads the activity's listing when the
 * search state or path changes. The other PathListener events are ignored.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.explorer.view.PathListener;
import com.qihoo.explorer.view.SearchState;

import java.util.List;

final class PathChangeListener implements PathListener {
	
	final ChoosePathActivity activity;

	PathChangeListener(final ChoosePathActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReset() {
		// do nothing.
	}

	@Override
	public final void onPathSelected(final String path) {
		// do nothing.
	}

	// switch to the new path when paused or when the path changed.
	@Override
	public final void onSearchStateChanged(final String path, final SearchState state) {
		// The path from the bar is converted back to the remote form that currentPath uses, so the
		// equality check compares like with like.
		final String remotePath = FileUtils2.fromRemotePath(path);
		// A Pause state always reloads, even when the path is unchanged. Other states reload only
		// when the path differs. In both cases currentPath is set before loadPath.
		if (SearchState.Pause == state) {
			activity.currentPath = remotePath;
			activity.loadPath(remotePath, true);
			return;
		}
		if (!remotePath.equals(activity.currentPath)) {
			activity.currentPath = remotePath;
			activity.loadPath(remotePath, true);
		}
	}
	
	@Override
	public final void onSearchText(final String text) {
		// do nothing.
	}
	
	@Override
	public final void onSearchResults(final String text, final List<String> pathList) {
		// do nothing.
	}

}
