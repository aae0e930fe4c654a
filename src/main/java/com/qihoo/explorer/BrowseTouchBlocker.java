/*
 * Touch listener that consumes every event by returning true, so the view it is attached to
 * ignores all touches and clicks.
 */
package com.qihoo.explorer;

import android.view.MotionEvent;
import android.view.View;

final class BrowseTouchBlocker implements View.OnTouchListener {

	final BrowseImageActivity activity;
	
	BrowseTouchBlocker(BrowseImageActivity activity) {
		this.activity = activity;
	}

	/** 屏蔽所有触屏事件 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
