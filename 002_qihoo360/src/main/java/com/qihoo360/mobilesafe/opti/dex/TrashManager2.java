package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shares one ScanContext between the scanner and the cleaner so both work on the same scan state.
 */
public class TrashManager2 {
	private final Context context;
	private final ScanContext scanContext;
	private final CleanScanner scanner;
	private final TrashCleaner cleaner;
	private Map<String, String> extras = new HashMap<String, String>();
	
	public TrashManager2(Context ctx) {
		context = ctx;
		scanner = new CleanScanner(context);
		scanContext = new ScanContext(context);
		scanner.setScanContext(scanContext);
		
		cleaner = new TrashCleaner(context);
		cleaner.setScanContext(scanContext);
	}

    public void onDestroy() {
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
		scanner.setScanOptions(flag, extraCategory, outListener);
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

	public void cancelClean() {
		cleaner.cancel();
	}
}
