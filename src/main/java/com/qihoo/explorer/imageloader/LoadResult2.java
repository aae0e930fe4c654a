/*
 * Holds one task result and its callback while the MSG_CALLBACK message travels to ImageHandler;
 * the drawable may be null.
 */
package com.qihoo.explorer.imageloader;

import android.graphics.drawable.Drawable;

public final class LoadResult2 {
	public Drawable drawable;
	public String url;
	public LoadCallback callback;
	
	public LoadResult2(Drawable drawable,String url,LoadCallback callback){
		this.drawable = drawable;
		this.url = url;
		this.callback = callback;
	}
}
