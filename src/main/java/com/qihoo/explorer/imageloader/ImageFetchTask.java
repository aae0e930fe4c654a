/*
 * Loads one list item's thumbnail for loadImageWithCallback. After waiting out a pause, it goes on
 * only if preloading is allowed or the position is in the visible range. It reads the thumbnail
 * file at localPath or else downloads url and saves it there, caches a result under url, and sends
 * an MSG_DRAWABLE message so the callback runs on the handler's thread.
 */
package com.qihoo.explorer.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;

import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.yunpan.sdk.android.http.api.BitmapLoader;
import com.qihoo.yunpan.sdk.android.http.model.BitmapInfo;


final class ImageFetchTask implements Runnable {
	
	final AsyncImageLoader owner;
	private final int position;
	private final String url;
	private final String localPath;
	private final DrawableCallback2 callback;
	
	ImageFetchTask(AsyncImageLoader owner, int itemPosition, String imageUrl, String thumbPath, DrawableCallback2 drawableCallback) {
		this.owner = owner;
        position = itemPosition;
        url = imageUrl;
        localPath = thumbPath;
        callback = drawableCallback;
    }
	
	@Override
	public final void run() {
		
		// The wait is entered once through an if rather than a loop, so an interrupt or spurious
		// wakeup lets the task continue; the running check below then skips the work if the loader
		// is still paused.
		synchronized (owner.lock) {
            if (!owner.running) {
                try {
                    owner.lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if ((owner.running && owner.allowPreload) || (owner.running && position <= owner.maxVisible && position >= owner.minVisible)) {
        	BitmapDrawable drawable;
        	Bitmap bitmap = FileUtils2.loadThumb(localPath);
        	if (bitmap != null) {
        		drawable = new BitmapDrawable(bitmap);
        	} else {
        		new BitmapLoader();
        		BitmapInfo bitmapResponse = BitmapLoader.loadBitmap(url);
        		Bitmap fetch = bitmapResponse.bt;
        		// A download counts only if both dimensions are nonzero and errno is "0"; anything
        		// else gives a null drawable.
        		if (fetch != null && fetch.getHeight() != 0 && fetch.getWidth() != 0
        				&& "0".equals(bitmapResponse.errno)) {
        			FileUtils2.saveThumb(fetch, localPath);
        			drawable = new BitmapDrawable(fetch);
        		} else {
        			drawable = null;
        		}
        	}
        	if (drawable != null) {
            	owner.cacheRef(url, drawable);
        	}
        	
        	// The message is sent even when drawable is null, so the callback must handle a failed
        	// load.
        	ImageMessage imageMessage = new ImageMessage(drawable, position, this.url, this.callback);
            Message msG = owner.handler.obtainMessage(AsyncImageLoader.MSG_DRAWABLE, imageMessage);
            owner.handler.sendMessage(msG);
        }
	}
}
