package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.opti.i.trashclear.ICallbackTrashClear;
import com.qihoo360.mobilesafe.opti.i.trashclear.ICallbackTrashScan;
import com.qihoo360.mobilesafe.opti.i.trashclear.ITrashClear;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shares one ScanContext between the scanner and the cleaner so both work on the same scan state.
 * As the host's ITrashClear it hands the found items on as TrashInfo and clears those the host
 * gives back.
 */
public class TrashManager2 implements ITrashClear {
	private final Context context;
	private final ScanContext scanContext;
	private final CleanScanner scanner;
	private final TrashCleaner cleaner;
	private Map<String, String> extras = new HashMap<String, String>();
	/** The items of the last scan(ICallbackTrashScan), and the TrashInfo each was handed on as. */
	private final List<ScanResult2> foundItems = new ArrayList<ScanResult2>();
	private final List<TrashInfo> foundInfos = new ArrayList<TrashInfo>();
	
	public TrashManager2(Context ctx) {
		context = ctx;
		scanner = new CleanScanner(context);
		scanContext = new ScanContext(context);
		scanner.setScanContext(scanContext);
		
		cleaner = new TrashCleaner(context);
		cleaner.setScanContext(scanContext);
	}

    @Override
    public void destroy() {
    }
    
    /**
     * Null or empty keys are ignored. A null value is stored.
     */
    public void putExtra(String key, String val){
        if(!TextUtils.isEmpty(key)){
            extras.put(key, val);
        }
    }
    
	public int scan(int flag, int[] extraCategory, ScanResultListener outListener) {
		ClearStatReporter.incrementCounter(context, StatCounterType.TRASH_SCAN_COUNT.code);
		// Only the exact value "1" installs ScanCache. Nothing here resets the callback, so it
		// stays in place for later scans.
		if(extras.containsKey("BigFolderFastScan")){
		    if("1".equals(extras.get("BigFolderFastScan"))){
                scanner.setCallback(new ScanCache(context));
		    }
		}
		scanner.configure(flag, extraCategory, outListener);
		scanner.runScan();
		
		ClearStatReporter.reportIfDue(context);
		// runScan's outcome is not inspected, so this always returns 1.
		return 1;
	}

	public void cancelScan() {
		scanner.cancel();
	}
	
	/**
	 * @return always 1
	 */
	public int clean(List<ScanResult2> appinfos, ScanProgressListener outListener) {
        ClearStatReporter.incrementCounter(context, StatCounterType.TRASH_CLEAR_COUNT.code);
		cleaner.setProgressListener(outListener);
        if(extras.containsKey("MoveClear")){
            // Only the exact value "1" installs the filter. Nothing here clears it, so it applies
            // to later cleans.
            if("1".equals(extras.get("MoveClear"))){
                cleaner.setFilter(new MoveClearFilter(context));
            }
        }
		cleaner.clearTrash(appinfos);
		return 1;
	}

	@Override
	public void cancelClear() {
		cleaner.cancel();
	}

	/**
	 * The host's scan: every category (flag 11, no type filter). Each found item goes to the
	 * callback as a TrashInfo; the result is 1 when the scan ran to its end, 0 when cancelled.
	 */
	@Override
	public void scan(final ICallbackTrashScan callback) {
		synchronized (foundItems) {
			foundItems.clear();
			foundInfos.clear();
		}
		// the scanner reports 100 percent only at the end of a scan that was not cancelled
		final int[] percent = new int[1];
		callback.onStart();
		scan(11, null, new ScanResultListener() {
			public void onProgress(int value) {
				percent[0] = value;
			}

			public void onResult(ScanResult2 scanResult) {
				TrashInfo info = TrashInfoConverter.toTrashInfo(scanResult);
				synchronized (foundItems) {
					foundItems.add(scanResult);
					foundInfos.add(info);
				}
				callback.onFoundItem(info);
			}

			public void onCompleted() {
			}

			public void onPathFound(int progress, int max, String path) {
				callback.onProgress(progress, max, path);
			}
		});
		callback.onFinished(percent[0] == 100 ? 1 : 0);
	}

	/**
	 * The host's clear: the items of the last scan that the TrashInfos stand for are cleared with
	 * the host's selection (isSelected, also of their "subList" entries). TrashInfos that match no
	 * found item are skipped. The result is the cleaner's: 1 done, 0 cancelled.
	 */
	@Override
	public void clear(List<TrashInfo> trashInfos, final ICallbackTrashClear callback) {
		List<ScanResult2> items = new ArrayList<ScanResult2>();
		final Map<ScanResult2, TrashInfo> infos = new HashMap<ScanResult2, TrashInfo>();
		if (trashInfos != null) {
			for (TrashInfo info : trashInfos) {
				ScanResult2 item = findItem(info);
				if (item != null) {
					select(item, info);
					items.add(item);
					infos.put(item, info);
				}
			}
		}
		final int[] result = new int[1];
		clean(items, new ScanProgressListener() {
			public void onStarted() {
				callback.onStart();
			}

			public void onProgress(int value) {
				result[0] = value;
			}

			public void onItemFound(int done, int total, ScanResult2 scanResult) {
				TrashInfo info = infos.get(scanResult);
				callback.onProgress(total, done,
						info != null ? info : TrashInfoConverter.toTrashInfo(scanResult));
			}
		});
		callback.onFinished(result[0]);
	}

	/** The found item the TrashInfo was made from, or one of the same type, path and package. */
	private ScanResult2 findItem(TrashInfo info) {
		synchronized (foundItems) {
			for (int i = 0; i < foundInfos.size(); i++) {
				if (foundInfos.get(i) == info) {
					return foundItems.get(i);
				}
			}
			for (ScanResult2 item : foundItems) {
				if (isSame(item, info)) {
					return item;
				}
			}
		}
		return null;
	}

	private static boolean isSame(ScanResult2 item, TrashInfo info) {
		return item.type == info.type && TextUtils.equals(item.path, info.path)
				&& TextUtils.equals(item.packageName, info.packageName);
	}

	private static void select(ScanResult2 item, TrashInfo info) {
		item.selected = info.isSelected;
		ArrayList<TrashInfo> subList = info.bundle != null
				? info.bundle.<TrashInfo>getParcelableArrayList("subList") : null;
		if (subList != null && item.children != null) {
			for (TrashInfo sub : subList) {
				for (ScanResult2 child : item.children) {
					if (isSame(child, sub)) {
						child.selected = sub.isSelected;
						break;
					}
				}
			}
		}
	}
}
