/*
 * Confirming this dialog starts cleaning the cache on the main activity; cancelling does nothing.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.ConfirmListener;

final class MainSlideMenuListener implements ConfirmListener{
	
	final MainActivity activity;
	
	MainSlideMenuListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		MainActivity.startCleanCache(activity);
	}

	@Override
	public void onCancel() {
	}

}
