/*
 * Builds one thumbnail on a pool thread. It waits while the loader is paused, skips positions
 * outside the visible range, makes a bitmap, caches it softly and posts the result to the loader's
 * handler.
 */
package com.qihoo.explorer.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Message;

import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileTypeResolver;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;
import java.lang.ref.SoftReference;

final class LoadTask implements Runnable {
    
    final ThumbnailLoader loader;
    private final int position;
    private final String path;
    private final DrawableCallback callback;
    
    LoadTask(ThumbnailLoader loader, int position, String path, DrawableCallback callback) {
        this.loader = loader;
        this.position = position;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // A paused loader blocks the task here until resume calls notifyAll on this same lock.
        synchronized (loader.lock) {
            if (!loader.running) {
                try {
                    loader.lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // After waking, the task loads only if the loader is running and is either unrestricted or
        // has firstVisible ≤ position ≤ lastVisible. After setVisibleRange(5, 10) the range is
        // 5..12, so position 13 is dropped without any callback.
        if ((loader.running && loader.unrestricted) 
                || (loader.running && position <= loader.lastVisible && position >= loader.firstVisible)) {
            
            Bitmap bitmap = null;
            if (FileTypeResolver.getCategory(new File(path)) == FileCategory2.VIDEO) {
                bitmap = ThumbnailUtils.createVideoThumbnail(path, 1);
            } else {
                bitmap = FileUtils.getFileIcon(path);
            }
            
            // A null bitmap caches nothing and sends no message, so the callback is never called
            // for that path.
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(bitmap);
                loader.cache.put(path, new SoftReference<Drawable>(drawable));
                LoadResult result = new LoadResult(drawable, path, callback);
                Message msg = loader.handler.obtainMessage(ThumbnailLoader.MSG_DONE, result);
                loader.handler.sendMessage(msg);
            }
            
        }
    }

}
