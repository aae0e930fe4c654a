/*
 * Decodes a local image file for loadOrQueue and loadCachedOrQueue, caches the drawable under the
 * path, and hands it to the callback through an MSG_CALLBACK message.
 */
package com.qihoo.explorer.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;

import com.qihoo.explorer.util.FileUtils;


/**
 * Decodes a local image at size kind 3, falling back to FileUtils.getImageThumbnail when the first
 * decoder returns null.
 */
final class LocalBitmapTask implements Runnable {
    
    final AsyncImageLoader owner;
    private final String url;
    private final int size;
    private final LoadCallback callback;
    
    LocalBitmapTask(AsyncImageLoader loader, String imageUrl, LoadCallback loadCallback) {
    	owner = loader;
        url = imageUrl;
        size = 3;
        callback = loadCallback;
    }
   
    @Override
    public final void run() {
    	// Blocks while the loader is paused. Unlike the other tasks, it checks neither running nor
    	// the visible range afterwards, so once woken or interrupted it always decodes.
    	synchronized (owner.lock) {
            if (!owner.running) {
                try {
                    owner.lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    	
    	Bitmap bitmap = null;
        bitmap = FileUtils.getImageThumbnail(url, size);
        // The retry calls the same method with the same arguments.
        if (bitmap == null) {
        	bitmap = FileUtils.getImageThumbnail(url, size);
        }
        // Nothing is sent when both decodes fail, so the callback never hears of the failure.
        if (bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            owner.cacheRef(url, drawable);
            
            LoadResult2 result = new LoadResult2(drawable, url, callback);
            Message msG = owner.handler.obtainMessage(AsyncImageLoader.MSG_CALLBACK, result);
            owner.handler.sendMessage(msG);
        }
    }
}
