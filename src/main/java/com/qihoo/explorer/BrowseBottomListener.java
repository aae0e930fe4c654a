/*
 * Confirm callback for deleting the image being browsed: confirming asks the activity to delete
 * its current image, and cancelling does nothing.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.ConfirmListener;

final class BrowseBottomListener implements ConfirmListener {
	
	final BrowseImageActivity activity;
	
	BrowseBottomListener(BrowseImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onConfirm() {
		this.activity.deleteCurrentImage();
	}

	@Override
	public final void onCancel() {
	}
}
