package com.qihoo.explorer.imageloader;

import android.graphics.drawable.Drawable;

/**
 * Payload for MSG_CALLBACK; drawable may be null.
 */
public final class LoadResult2 {
	public Drawable drawable;
	public String url;
	public LoadCallback callback;
	
	public LoadResult2(Drawable drawable2,String url2,LoadCallback callback2){
		this.drawable = drawable2;
		this.url = url2;
		this.callback = callback2;
	}
}
