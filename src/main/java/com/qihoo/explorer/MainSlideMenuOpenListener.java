/*
 * Confirming this dialog starts emptying the recycle bin on the main activity; cancelling does
 * nothing.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.ConfirmListener;

final class MainSlideMenuOpenListener implements ConfirmListener{
	
	final MainActivity activity;
	
	MainSlideMenuOpenListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		MainActivity.startEmptyRecycle(activity);
	}

	@Override
	public void onCancel() {
	}

}
