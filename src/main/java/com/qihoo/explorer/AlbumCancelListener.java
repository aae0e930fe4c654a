/*
 * When the dialog is cancelled, ends the copy or move for its target path and task id, passing
 * true where the handlers in AlbumBatchCallback pass false.
 */
package com.qihoo.explorer;

import android.content.DialogInterface;

final class AlbumCancelListener implements DialogInterface.OnCancelListener {
	final AlbumActivity activity;
	private final String targetPath;
	private final int taskId;

	AlbumCancelListener(AlbumActivity activity, String s, int i) {
		this.activity = activity;
		targetPath = s;
		taskId = i;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		activity.finishCopyMove(targetPath, taskId, true);
	}
}
