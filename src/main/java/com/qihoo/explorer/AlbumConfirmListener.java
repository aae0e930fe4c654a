/*
 * Confirm handler for an upload prompt in AlbumActivity: confirming uploads the current selection,
 * and cancelling does nothing.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.ConfirmListener;

final class AlbumConfirmListener implements ConfirmListener {
	final AlbumActivity activity;

	AlbumConfirmListener(AlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onConfirm() {
		activity.uploadSelected();
	}

	@Override
	public final void onCancel() {
	}
}
