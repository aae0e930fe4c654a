package com.qihoo.explorer.imageloader;

import android.graphics.drawable.Drawable;

/**
 * Runs on the handler thread and drops the result if the loader was paused meanwhile.
 */
final class CallbackTask implements Runnable {
	
	final AsyncImageLoader owner;
	private final LoadCallback callback;
	private final Drawable drawable;
	private final String url;
	
	CallbackTask(AsyncImageLoader owner2,  LoadCallback callback2,  Drawable drawable2, String url2) {
		this.owner = owner2;
        callback = callback2;
        drawable = drawable2;
        url = url2;
    }
	
	@Override
	public final void run() {
	    if (owner.running) {
	    	callback.onLoaded(drawable, url);
	    }
	}
}
