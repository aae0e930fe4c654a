/*
 * Delivers one decoded drawable to a LoadCallback when posted to the loader's handler, and drops
 * it if the loader was paused between decoding and delivery.
 */
package com.qihoo.explorer.imageloader;

import android.graphics.drawable.Drawable;

final class CallbackTask implements Runnable {
	
	final AsyncImageLoader owner;
	private final LoadCallback callback;
	private final Drawable drawable;
	private final String url;
	
	CallbackTask(AsyncImageLoader loader,  LoadCallback loadCallback,  Drawable loadedDrawable, String imageUrl) {
		this.owner = loader;
        callback = loadCallback;
        drawable = loadedDrawable;
        url = imageUrl;
    }
	
	@Override
	public final void run() {
	    if (owner.running) {
	    	callback.onLoaded(drawable, url);
	    }
	}
}
