/*
 * When a path is chosen on the clean screen, stops any running scan, sets MainActivity's static
 * fields to open the directory view at that path, and closes the activity.
 */
package com.qihoo.explorer.clean;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.callback.PathCallback;

final class FileOpListener implements PathCallback {

	final CleanBigFileFragment fragment;
	FileOpListener(CleanBigFileFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onPath(String path) {
		if (fragment.activity != null && fragment.activity.scanThread != null) {
			fragment.activity.scanThread.interrupt();
		}
		MainActivity.currentTab = NavigationMode.Dir;
		MainActivity.pendingPath = path;
		fragment.activity.finish();
	}

}
