package com.qihoo.explorer.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;

import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.yunpan.sdk.android.http.api.BitmapLoader;
import com.qihoo.yunpan.sdk.android.http.model.BitmapInfo;


final class NetworkBitmapTask implements Runnable {
    
    final AsyncImageLoader owner;
    private final int position;
    private final String url;
    private final int size;
    private final LoadCallback callback;
    
    NetworkBitmapTask(AsyncImageLoader owner, int position, String imageUrl, LoadCallback loadCallback) {
       this.owner = owner;
       this.position = position;
       url = imageUrl;
       size = 0;
       callback = loadCallback;
    }
   
    @Override
    public final void run() {
    	BitmapDrawable drawable = null;
       
    	// Waits once if paused; an interrupt only prints the trace, and the running check below
    	// then decides whether to load.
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
    		System.gc();
    		
    		Bitmap bitmap = null;
    		if (url.startsWith("http://")) {
    		    String fileFullName = FileUtils2.getCacheFileName(url);
    	        bitmap = FileUtils2.loadPreview(fileFullName);
    	        if (bitmap == null) {
    	            new BitmapLoader();
    	            BitmapInfo bitmapResponse = BitmapLoader.loadBitmap(url);
    	            Bitmap fetch = bitmapResponse.bt;
    	            // A download counts only if both dimensions are nonzero and errno is "0";
    	            // otherwise bitmap stays null.
    	            if (fetch != null && fetch.getHeight() != 0 && fetch.getWidth() != 0 
    	                    && "0".equals(bitmapResponse.errno)) {
    	                FileUtils2.savePreview(fetch, fileFullName);
    	                bitmap = fetch;
    	            }
    	        }
    		} else {
				bitmap = FileUtils.getImageThumbnail(url, size);
		    }
    		if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
            }
            // A null drawable is cached too, which stores a reference that later lookups treat as
            // a miss. The message is also sent with null, so the callback sees failures.
            owner.cacheRef(url, drawable);
            
            LoadResult2 result = new LoadResult2(drawable, url, callback);
            Message msG = owner.handler.obtainMessage(AsyncImageLoader.MSG_CALLBACK, result);
            owner.handler.sendMessage(msG);
    	}
    }
}
