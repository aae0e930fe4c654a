/*
 * Caches decoded image drawables in memory under their URL or path and, on a miss, hands the work
 * to background tasks that decode local thumbnails, read disk-cached previews or download images,
 * then deliver the result through a callback on the handler's thread. The tasks read the fields
 * running, allowPreload, minVisible and maxVisible. pause stops new work, resume wakes tasks
 * blocked on lock, and setVisibleRange limits which list positions still load while preloading is
 * off. The executor used by loadImage and loadImageDeferred exists only after resumeAndEnsurePool
 * and is dropped by stop; while it is null, those requests are discarded without notice.
 */
package com.qihoo.explorer.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.yunpan.sdk.android.http.api.BitmapLoader;
import com.qihoo.yunpan.sdk.android.http.model.BitmapInfo;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AsyncImageLoader {
	public static final String TAG = "AsyncImageLoader";
	/**
	 * Message kinds read by ImageHandler: MSG_DRAWABLE carries an ImageMessage for a
	 * DrawableCallback2, and MSG_CALLBACK carries a LoadResult2 for a LoadCallback.
	 */
	final static int MSG_DRAWABLE = 1;
    final static int MSG_CALLBACK = 2;
	
	/**
	 * Monitor that tasks wait on while running is false; resume and notifyWaiters call notifyAll
	 * on it so those tasks can continue.
	 */
	Object lock = new Object();
	/**
	 * Tasks read this without synchronization. When it is false, new tasks block on lock and
	 * CallbackTask skips its delivery.
	 */
	boolean running = true;
	/**
	 * When this is true, tasks load whatever their position; when it is false, only positions
	 * inside the inclusive range minVisible to maxVisible load.
	 */
	boolean allowPreload = true;
	int minVisible = 0;
	int maxVisible = 0;
	/**
	 * Created lazily with three threads per available processor, for example 12 threads on a
	 * 4-core device; execute drops tasks while this is null.
	 */
	ExecutorService executor = null;
	/**
	 * A Handler built with the loader binds to the Looper of the constructing thread, so every
	 * callback runs there.
	 */
	final Handler handler = new ImageHandler(this);
	/**
	 * Plain HashMap shared by worker threads and callers, accessed while holding its monitor; a key
	 * may map to a cleared reference.
	 */
	HashMap<String,SoftReference<Drawable>> memoryCache = new HashMap<String, SoftReference<Drawable>>();
	
	/**
	 * Returns the cached drawable at once. On a miss it returns null after queueing a
	 * ThumbnailTask with size kind 1; the callback later receives the decoded drawable.
	 */
	public final Drawable loadImage(int position, String url, LoadCallback callback) {
		return submitLoad(position, url, 1, callback);		
	}
	
	/**
	 * Same as loadImage but decodes with size kind 3.
	 */
	public final Drawable loadImageDeferred(int position, String url, LoadCallback callback) {
		return submitLoad(position, url, 3, callback);		
	}
	
	/**
	 * When url is empty or callback is null, nothing is queued and null is returned. A cached
	 * reference whose drawable was reclaimed counts as a miss and triggers a new decode.
	 */
	private Drawable submitLoad(int position, String url, int size, LoadCallback callback) {
		 Drawable drawable = null;
		 if (!TextUtils.isEmpty(url) && callback != null) {
			 SoftReference<Drawable> softReference = cachedRef(url);
			 if (softReference != null) {
				 drawable = softReference.get();
				 if (drawable != null) {
					 return drawable;
				 }
			 }
			 ThumbnailTask task = new ThumbnailTask(this, url, size, callback, position);
             execute(task);
		 }
		 return drawable;
	}
	
	private void execute(Runnable runnable) {
		if(executor != null) {
			executor.execute(runnable);
		}
	}
	
	/**
	 * Unlike submitLoad, a null callback still allows the cache lookup; only queueing a
	 * LocalBitmapTask on the application's CPU pool needs a callback.
	 */
	private Drawable loadCachedOrQueue(String url, LoadCallback callback) {
		 Drawable drawable = null;
	        if (!TextUtils.isEmpty(url)) {
	            SoftReference<Drawable> softReference = cachedRef(url);
	            if (softReference != null) {
	                drawable = softReference.get();
	                if (drawable != null) {
	                    return drawable;
	                }
	            }
	        	if (callback != null) {
	        		QihooApplication.runOnCpuPool(new LocalBitmapTask(this, url, callback));
	        	}
	        }
	    	return drawable;
	}
	
	/**
	 * Same steps as loadCachedOrQueue, but public: a cache hit returns the drawable, and a miss
	 * with a callback queues a LocalBitmapTask and returns null.
	 */
	public final Drawable loadOrQueue(String url, LoadCallback callback) {
		 Drawable drawable = null;
	        if (!TextUtils.isEmpty(url)) {
	            SoftReference<Drawable> softReference = cachedRef(url);
	            if (softReference != null) {
	                drawable = softReference.get();
	                if (drawable != null) {
	                    return drawable;
	                }
	            }
	        	if (callback != null) {
	        		QihooApplication.runOnCpuPool(new LocalBitmapTask(this, url, callback));
	        	}
	        }
	    	return drawable;
	}
	
	/**
	 * url is not checked for emptiness. It is the cache key, while ImageFetchTask reads the
	 * thumbnail file at localPath first and downloads url only when that file gives nothing.
	 */
	public final Drawable loadImageWithCallback(String url, String localPath, int position, DrawableCallback2 callback) {
		SoftReference<Drawable> softReference = cachedRef(url);
		if (softReference != null) {
            Drawable drawable = softReference.get();
            if (drawable != null) {
                return drawable;
            }
        }
		if (callback != null) {
			QihooApplication.runOnCpuPool(new ImageFetchTask(this, position, url, localPath, callback));
		}
		return null;
	}
	
	/**
	 * Runs a NetworkBitmapTask on the IO pool. The pause state and visible range are checked when
	 * the task runs, not when it is queued.
	 */
	public final Drawable loadImagePositioned(int position,  String url,  LoadCallback callback) {
		 Drawable drawable = null;
        if (!TextUtils.isEmpty(url) && callback != null) {
  	        SoftReference<Drawable> softReference = cachedRef(url);
  	        if (softReference != null) {
  	            drawable = softReference.get();
  	            if (drawable != null) {
  	            	return drawable;
  	            }
  	        }
	        QihooApplication.runOnIoPool(new NetworkBitmapTask(this, position, url, callback));
  	    }
  	    return drawable;
	}
	
	/**
	 * Tries the thumbnail saved at localPath first. Otherwise it downloads url and accepts the
	 * bitmap only if both dimensions are nonzero and errno equals "0", saving it back to localPath
	 * so the next call reads it from disk; returns null when both sources fail.
	 */
	private static Drawable decodeOrFetchDrawable(String url, String localPath) {
        BitmapDrawable result = null;
        Bitmap bitmap = FileUtils2.loadThumb(localPath);
        if (bitmap != null) {
        	result = new BitmapDrawable(bitmap);
        } else {
        	new BitmapLoader();
        	BitmapInfo bitmapResponse = BitmapLoader.loadBitmap(url);
        	Bitmap fetch = bitmapResponse.bt;
            if (fetch != null && fetch.getHeight() != 0 && fetch.getWidth() != 0 && "0".equals(bitmapResponse.errno)) {
            	FileUtils2.saveThumb(fetch, localPath);
            	result = new BitmapDrawable(fetch);
            }
        }
        return result;
    }
	
	/**
	 * Sets both flags but, unlike resume, does not notify lock, so tasks already waiting stay
	 * blocked until resume or notifyWaiters runs.
	 */
	public final void resumeAndEnsurePool() {
		running = true;
    	allowPreload = true;
    	if (executor == null) {
    		executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 3);
    	}
	}
	
    /**
     * Tasks already past their wait check keep running; only tasks reaching the check afterwards
     * block, and pending CallbackTasks skip their callback.
     */
    public final void pause() {
        this.running = false;
        this.allowPreload = false;
    }
    
    /**
     * The bounds are inclusive, so (2, 5) admits positions 2 through 5. An inverted pair such as
     * (5, 2) is ignored and the previous bounds stay.
     */
    public final void setVisibleRange(int minimum, int maximum) {
        if (minimum <= maximum) {
            this.minVisible = minimum;
            this.maxVisible = maximum;
        }
    }

    /**
     * shutdownNow interrupts running workers and discards queued tasks. Afterwards loadImage and
     * loadImageDeferred queue nothing until a new pool is created.
     */
    public final void stop() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
    }
    
    /**
     * Only the memory entry is dropped; files saved by the fetch paths stay on disk.
     */
    public final void removeFromCache(String url) {
        synchronized (this.memoryCache) {
            this.memoryCache.remove(url);
        }
    }
	
    /**
     * Wakes every task blocked on lock. allowPreload is left as it was, so after pause only
     * visible positions load until resumeAndEnsurePool or enableAll turns preloading back on.
     */
    public final void resume() {
		running = true;
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }
    
    /**
     * Decodes the way ThumbnailTask does but ignores the pause state and visible range. Non-image
     * paths get a file-type icon, a missing image file gives nothing, and a decoded bitmap is
     * cached and posted to the handler.
     */
    static void decodeThumbnailAndPostUnused(AsyncImageLoader loader, String url,
            int size, LoadCallback callback) {
        BitmapDrawable drawable = null;
        Bitmap bitmap = null;
        if (!FileUtils.isImageFile(url)) {
            bitmap = FileUtils.getFileIcon(url);
        } else if (new File(url).exists()) {
        	// Android 2.1 (SDK 7) 上不使用 ThumbnailUtils
            if (Build.VERSION.SDK_INT == 7) {
            	bitmap = FileUtils.getImageThumbnail(url, size);
            } else {
            	bitmap = ThumbnailUtils.createImageThumbnail(url, size);
            }
        }
        if (bitmap != null) {
            drawable = new BitmapDrawable(bitmap);
            loader.cacheRef(url, drawable);
            loader.handler.post(new CallbackTask(loader, callback, drawable, url));
        }
    }
    
	/**
	 * Instance form of the static variant above, with the same steps.
	 */
	private void decodeThumbnailAndPost(String url, int size, LoadCallback callback) {
	    BitmapDrawable drawable = null;
	    Bitmap bitmap = null;
        if (!FileUtils.isImageFile(url)) {
            bitmap = FileUtils.getFileIcon(url);
        } else if (new File(url).exists()) {
            if (Build.VERSION.SDK_INT == 7) {
            	bitmap = FileUtils.getImageThumbnail(url, size);
            } else {
            	bitmap = ThumbnailUtils.createImageThumbnail(url, size);
            }
        }
        if (bitmap != null) {
            drawable = new BitmapDrawable(bitmap);
            this.cacheRef(url, drawable);
            this.handler.post(new CallbackTask(this, callback, drawable, url));
        }
	}
	
	/**
	 * Looks for a preview in the disk cache under the file name derived from url. On a miss it
	 * downloads url and saves an accepted bitmap there; returns null if neither source gives a
	 * usable bitmap.
	 */
	private static Bitmap fetchBitmap(String url) {
	    Bitmap bitmap = null;
	    String fileFullName = FileUtils2.getCacheFileName(url);
        bitmap = FileUtils2.loadPreview(fileFullName);
        if (bitmap == null) {
            new BitmapLoader();
            BitmapInfo bitmapResponse = BitmapLoader.loadBitmap(url);
            Bitmap fetch = bitmapResponse.bt;
            if (fetch != null && fetch.getHeight() != 0 && fetch.getWidth() != 0 
                    && "0".equals(bitmapResponse.errno)) {
                FileUtils2.savePreview(fetch, fileFullName);
                bitmap = fetch;
            }
        }
	    return bitmap;
	}
	
	/**
	 * Same steps as fetchBitmap.
	 */
	private static Bitmap fetchBitmapAgain(String url) {
        Bitmap bitmap = null;
        String fileFullName = FileUtils2.getCacheFileName(url);
        bitmap = FileUtils2.loadPreview(fileFullName);
        if (bitmap == null) {
            new BitmapLoader();
            BitmapInfo bitmapResponse = BitmapLoader.loadBitmap(url);
            Bitmap fetch = bitmapResponse.bt;
            if (fetch != null && fetch.getHeight() != 0 && fetch.getWidth() != 0 
                    && "0".equals(bitmapResponse.errno)) {
                FileUtils2.savePreview(fetch, fileFullName);
                bitmap = fetch;
            }
        }
        return bitmap;
    }
	
	/**
	 * Same steps as decodeOrFetchDrawable.
	 */
	private static Drawable decodeOrFetchDrawableAgain(String url, String localPath) {
        BitmapDrawable result = null;
        Bitmap bitmap = FileUtils2.loadThumb(localPath);
        if (bitmap != null) {
        	result = new BitmapDrawable(bitmap);
        } else {
	        new BitmapLoader();
	        BitmapInfo bitmapResponse = BitmapLoader.loadBitmap(url);
	        Bitmap fetch = bitmapResponse.bt;
            if (fetch != null && fetch.getHeight() != 0 && fetch.getWidth() != 0 && "0".equals(bitmapResponse.errno)) {
            	FileUtils2.saveThumb(fetch, localPath);
            	result = new BitmapDrawable(fetch);
            }
        }
        return result;
    }
	
	private void clearCache() {
        synchronized (this.memoryCache) {
            this.memoryCache.clear();
        }
    }
	
	/**
	 * May return a reference whose drawable has already been reclaimed, so callers must also check
	 * get() for null.
	 */
	private SoftReference<Drawable> cachedRef(String url) {
        synchronized (this.memoryCache) {
            return this.memoryCache.get(url);
        }
    }

	/**
	 * Replaces any earlier entry for url. It is package-visible so the task classes can store
	 * their results.
	 */
	final void cacheRef(String url, Drawable drawable) {
        synchronized (this.memoryCache) {
            this.memoryCache.put(url, new SoftReference<Drawable>(drawable));
        }
    }
	
	/**
	 * Same effect as resume.
	 */
	private void notifyWaiters() {
        this.running = true;
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }
	
	/**
	 * Sets the same flags as resumeAndEnsurePool but leaves the executor alone.
	 */
	private void enableAll() {
        this.running = true;
        this.allowPreload = true;
    }
	
	/**
	 * Creates the executor only if it is null, as resumeAndEnsurePool does.
	 */
	private void startThreadPool() {
		if (executor == null) {
    		executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 3);
		}
	}
	
	/**
	 * Same steps as stop.
	 */
	private void shutdownPool() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}
	
}
