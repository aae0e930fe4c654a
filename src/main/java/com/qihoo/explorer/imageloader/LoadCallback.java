/*
 * Receives a drawable and the url or path it was requested for, on the handler's thread;
 * NetworkBitmapTask can pass a null drawable.
 */
package com.qihoo.explorer.imageloader;

import android.graphics.drawable.Drawable;

public interface LoadCallback {
	void onLoaded(Drawable drawable, String url);
}
