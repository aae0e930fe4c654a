/*
 * Listens to the checking dialog: a cancel sets the owning helper's userCancelled flag, while
 * backgrounding is ignored.
 */
package com.qihoo.explorer.update;

import com.qihoo.explorer.view.ProgressListener;

final class DownloadListener implements ProgressListener {
	final UpdateHelper owner;

	DownloadListener(UpdateHelper o) {
		owner = o;
	}

	@Override
	public final void onBackground(int taskId) {
	}

	@Override
	public final void onCancel(int taskId) {
		owner.userCancelled = true;
	}
}
