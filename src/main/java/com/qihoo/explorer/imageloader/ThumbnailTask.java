/*
 * Decodes a thumbnail for a local path queued by loadImage or loadImageDeferred on the loader's
 * executor. It returns early if its thread is interrupted or the executor is shut down, waits
 * while the loader is paused, then loads only if preloading is allowed or its position is inside
 * the visible range. Non-image files get a file-type icon, existing images a thumbnail of the
 * requested size kind, and a missing image file nothing. A result is cached under the path and
 * posted to the handler as a CallbackTask, which drops it if the loader is paused by then.
 */
package com.qihoo.explorer.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;

import com.qihoo.explorer.util.FileUtils;

import java.io.File;

final class ThumbnailTask implements Runnable {
    
	ThumbnailTask(AsyncImageLoader owner, String path, int size, LoadCallback callback, int position) {
		this.owner = owner;
        this.path = path;
        this.size = size;
        this.callback = callback;
        this.position = position;
    }
	
    final AsyncImageLoader owner;
    private final String path;
    private final int size;
    private final LoadCallback callback;
    private final int position;
    
    @Override
    public final void run() {
        // Returns at once if the worker thread is interrupted or the executor has been shut down;
        // no callback is posted in that case.
        if (!Thread.currentThread().isInterrupted()) {
            if (!this.owner.executor.isShutdown()) {
            	
                // Waits once if paused. An interrupt during the wait only prints the trace, and
                // the running checks below then decide whether anything loads.
                synchronized (this.owner.lock) {
                    if (!this.owner.running) {
                        try {
                            this.owner.lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                // The preload branch comes first; the visible-range branch runs only when it did
                // not, so the file is decoded and the callback fires once.
                if (owner.running && owner.allowPreload) {
                	
                	Bitmap bitmap = null;
                    if (!FileUtils.isImageFile(path)) {
                        bitmap = FileUtils.getFileIcon(path);
                    } else if (new File(path).exists()) {
                        // On SDK level 7 the application's own decoder is used, because
                        // ThumbnailUtils only exists from level 8.
                        if (Build.VERSION.SDK_INT == 7) {
                        	bitmap = FileUtils.getImageThumbnail(path, size);
                        } else {
                        	bitmap = ThumbnailUtils.createImageThumbnail(path, size);
                        }
                    }
                    // A null bitmap, as for a missing image file, posts nothing, so the callback
                    // is never told.
                    if (bitmap != null) {
                    	BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    	owner.cacheRef(path, drawable);
                    	owner.handler.post(new CallbackTask(owner, callback, drawable, path));
                    }
                }
                
                else if (owner.running && position <= owner.maxVisible && position >= owner.minVisible) { 
                	Bitmap bitmap = null;
                    if (!FileUtils.isImageFile(path)) {
                        bitmap = FileUtils.getFileIcon(path);
                    } else if (new File(path).exists()) {
                        if (Build.VERSION.SDK_INT == 7) {
                        	bitmap = FileUtils.getImageThumbnail(path, size);
                        } else {
                        	bitmap = ThumbnailUtils.createImageThumbnail(path, size);
                        }
                    }
                    if (bitmap != null) {
                    	BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    	owner.cacheRef(path, drawable);
                    	owner.handler.post(new CallbackTask(owner, callback, drawable, path));
                    }
                }
            }
        }
    }
}
