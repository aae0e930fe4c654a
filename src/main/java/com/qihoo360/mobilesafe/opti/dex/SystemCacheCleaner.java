/*
 * Clears application caches for a list of scan results and reports the outcome through
 * notifyResult. When storageChecker reports its service running, the names of the selected
 * packages go to ProcessRunner.batchClearCache and the result is reported right after. Otherwise,
 * only a fully selected list leads to PackageManager.freeStorageAndNotify, and its result arrives
 * later through CacheRemoveObserver.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SystemCacheCleaner extends BaseCleaner{
    private static final String TAG = SystemCacheCleaner.class.getSimpleName();
    /**
     * The observer keeps this instance, so the asynchronous completion reaches this cleaner's
     * notifyResult.
     */
    private final IPackageDataObserver observer = new CacheRemoveObserver(this);
	private final PackageManager packageManager;
	private final RtShellExecutor storageChecker = new RtShellExecutor();
	
	public SystemCacheCleaner(Context context) {
		super(context);
		this.packageManager = this.context.getPackageManager();
	}
	
	public void cleanItems(List<ScanResult2> items) {
		start();
		// Without the service, caches are freed only when every item is selected, and this frees
		// system-wide rather than per package. A partial selection reports its result at once. An
		// empty list counts as fully selected.
		if (!storageChecker.isRtServiceRunning()) {
		    boolean finish = true;
		    for (ScanResult2 info : items) {
                if(!info.selected) {
                    finish = false;
                }
            }
		    if(finish){
		        freeStorage();
		    }else{
		        notifyResult(isCancelled()?0:1);
		    }
			return;
		}

		deleteItems(items);
		
		notifyResult(isCancelled()?0:1);
	}
	
	@Override
	public void notifyResult(int result) {
		super.notifyResult(result);
	}

	/**
	 * 清理缓存
	 */
	private void freeStorage() {
		long mFreeStorageSize = getTotalStorageBytes();
		// Asks for the whole capacity of the data partition, not a measured cache size; no result
		// is reported here, only by the observer.
		packageManager.freeStorageAndNotify(mFreeStorageSize, observer);
	}

    private long getTotalStorageBytes() {
		File dataDir = Environment.getDataDirectory();
		String path = dataDir.getPath();
		StatFs s = new StatFs(path);
		long blockSize = s.getBlockSize();
		// blockSize is already long, so the product is computed in long and does not overflow int;
		// e.g. 4096-byte blocks × 1,000,000 blocks give 4,096,000,000.
		return blockSize*s.getBlockCount();
	}

    /**
	 * 清理第三方应用缓存
	 */
	private void deleteItems(List<ScanResult2> appinfos) {
		// A null or empty list returns without calling ProcessRunner; cleanItems still reports its
		// result afterwards.
		if (appinfos == null || appinfos.size() <= 0) {
			return;
		}
		
		final int size = appinfos.size();
		// Sized for every item, although only the names of selected items are added.
		ArrayList<String> path = new ArrayList<String>(size);
		
		for(ScanResult2 info : appinfos) {
			if (info.selected) {
				path.add(info.packageName);
			}
		}
		
		ProcessRunner.batchClearCache(storageChecker, context, path);
	}
}
