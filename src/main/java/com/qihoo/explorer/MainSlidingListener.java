/*
 * Here the roles flip: confirming does nothing, and cancelling makes the main activity exit at
 * once.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.ConfirmListener;

final class MainSlidingListener implements ConfirmListener{
	
	final MainActivity activity;
	
	MainSlidingListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
	}


	@Override
	public void onCancel() {
		activity.exitImmediately();
	}

}
