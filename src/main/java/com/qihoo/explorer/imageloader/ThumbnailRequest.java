/*
 * Loads one file's icon on a worker thread for ThumbnailLoader. While the loader is paused it
 * waits on the loader's lock. It then builds a BitmapDrawable from FileUtils.getFileIcon, caches
 * it and posts a LoadResult with code 3 to the loader's handler. When no icon is found nothing is
 * cached or posted, so the callback is not called.
 */
package com.qihoo.explorer.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.qihoo.explorer.util.FileUtils;

import java.lang.ref.SoftReference;

final class ThumbnailRequest implements Runnable {
    private final DrawableCallback callback;
    final ThumbnailLoader loader;
    private final String path;

    ThumbnailRequest(ThumbnailLoader loader, String file, DrawableCallback loadCallback) {
        this.loader = loader;
        this.path = file;
        this.callback = loadCallback;
    }

    @Override
    public final void run() {
        synchronized (this.loader.lock) {
            if (!this.loader.running) {
                try {
                    this.loader.lock.wait();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
        Bitmap icon = FileUtils.getFileIcon(this.path);
        if (icon != null) {
            BitmapDrawable drawable = new BitmapDrawable(icon);
            // Soft references let the garbage collector reclaim cached drawables under memory
            // pressure.
            this.loader.cache.put(this.path, new SoftReference<>(drawable));
            this.loader.handler.sendMessage(this.loader.handler.obtainMessage(3, new LoadResult(drawable, this.path, this.callback)));
        }
    }
}
