/*
 * Posted by showToastWith off the main thread; on the UI thread it shows a new short toast of the
 * text via showToast.
 */
package com.qihoo.explorer.util;

import android.content.Context;

final class ToastRunnable implements Runnable {
	
	private final Context context;
	private final String text;
	
	ToastRunnable(Context context, String text) {
		this.context = context;
		this.text = text;
	}

	@Override
	public void run() {
		AppUtils.showToast(context, text);
	}
}
