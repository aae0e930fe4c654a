/*
 * Supplies thumbnails for file rows. A path whose drawable is still in the soft-reference cache is
 * returned at once; otherwise a background job is queued, null is returned, and the result later
 * reaches the callback through LoadHandler. The positional overload runs LoadTask on the IO pool,
 * which obeys pause, resume and the visible range. The path-only overload hands a ThumbnailRequest
 * to the CPU pool.
 */
package com.qihoo.explorer.imageloader;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 非图异步加载器
 *
 */
public final class ThumbnailLoader {
    
    public static final String TAG = "NonImageLoader";
    
    static final int MSG_PREPARE = 2;
    static final int MSG_DONE = 3;
    
    Object lock = new Object();
    
    /**
     * 是否不受可显示范围限制
     */
    boolean unrestricted = true;
    
    /**
     * 是否可以运行
     */
    boolean running = true;
    
    /**
     * 可显示的第一条记录
     */
    int firstVisible = 0;
    
    /**
     * 可显示的最后一条记录
     */
    int lastVisible = 0;
    
    /**
     * 缓存; synchronized, as pool threads put into it while the UI thread reads and clears it
     */
    Map<String, SoftReference<Drawable>> cache;
    
    /**
     * Created in the constructor, so it is bound to the Looper of the thread that built this
     * loader, and that thread must have a Looper.
     */
    final Handler handler;
    
    public ThumbnailLoader() {
        handler = new LoadHandler(this);
        cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    }
    
    /**
     * 获取图片
     */
    public final Drawable getThumbnail(int position, String path, DrawableCallback callback) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(path)) {
            // A cleared soft reference leaves its key in the map, so get() yields null and the
            // code falls through to schedule a fresh load.
            if (cache.containsKey(path)) {
                drawable = cache.get(path).get();
                if (drawable != null) {
                    return drawable;
                }
            } 
            // With no callback nothing is scheduled, so such a call only probes the cache.
            if (callback != null) {
                QihooApplication.runOnIoPool(new LoadTask(this, position, path, callback));
            }
        }
        return drawable;
    }
    
    /**
     * 获取图片
     */
    public final Drawable getThumbnail(String path, DrawableCallback callback) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(path)) {
            if (cache.containsKey(path)) {
                drawable = cache.get(path).get();
                if (drawable != null) {
                    return drawable;
                }
            } 
            if (callback != null) {
                QihooApplication.runOnCpuPool(new ThumbnailRequest(this, path, callback));
            }
        }
        return drawable;
    }
    
    public void clearCache() {
        cache.clear();
    }
    
    /**
     * Drops the cached icon of one path, so the next getThumbnail loads it again.
     */
    public final void remove(String path) {
        cache.remove(path);
    }
    
    public void setVisibleRange(int first, int last) {
        // A range with first above last is ignored, and the previous range is kept. Two extra rows
        // are added at the end, so setVisibleRange(0, 7) lets positions 0 to 9 load.
        if (first > last) {
            return;
        }
        this.firstVisible = first;
        this.lastVisible = last + 2;
    }
    
    public void pause() {
        // Clearing unrestricted as well means that, after a later resume(false), only positions
        // inside the visible range load.
        running = false;
        unrestricted = false;
    }
    
    public void resume(boolean needUpdate) {
        running = true;
        // Both flags are set before notifyAll, so woken tasks read the new values when they
        // recheck them.
        unrestricted = needUpdate;
        synchronized (lock) {
            lock.notifyAll();
        }
    }
    
    private Drawable fetchThumbnail(int position, String path, DrawableCallback callback) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(path)) {
            if (cache.containsKey(path)) {
                drawable = cache.get(path).get();
                if (drawable != null) {
                    return drawable;
                }
            } 
            if (callback != null) {
                QihooApplication.runOnIoPool(new LoadTask(this, position, path, callback));
            }
        }
        return drawable;
    }
    
    private Drawable fetchThumbnail(String path, DrawableCallback callback) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(path)) {
            if (cache.containsKey(path)) {
                drawable = cache.get(path).get();
                if (drawable != null) {
                    return drawable;
                }
            } 
            if (callback != null) {
                QihooApplication.runOnCpuPool(new ThumbnailRequest(this, path, callback));
            }
        }
        return drawable;
    }

}
