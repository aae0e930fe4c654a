/*
 * Wires a FeatureChecker scanner and a TrashClearer to one shared ScanCallback and runs scans and
 * clears on request. It reports a stat counter before each run and flushes stats after a scan.
 * Options stored through setOption affect the next run: "BigFolderFastScan" set to "1" gives the
 * scanner a new FileInfoCache, and "MoveClear" set to "1" gives the clearer a TempDirCleaner.
 * Nothing resets them, so a handler set once stays for later runs even after the option changes.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrashClearManager {

    private final Context context;

    private final FeatureChecker scanner;
    private final TrashClearer clearer;

    private final ScanCallback scanConfig;

    private Map<String, String> options = new HashMap<String, String>(); 
    
    public TrashClearManager(Context context) {
        this.context = context;
        
        scanner = new FeatureChecker(this.context);
        scanConfig = new ScanCallback(this.context);
        scanner.setScanCallback(scanConfig);

        clearer = new TrashClearer(this.context);
        clearer.setScanCallback(scanConfig);
    }

    public void release() {
    }
    
    public void setOption(String key, String value){
    	// Null or empty keys are dropped; values are stored as given, and only "1" turns an option
    	// on.
    	if (!TextUtils.isEmpty(key)) {
    		options.put(key, value);
		}
    }
    
    public int startScan(int scanflag, int[] typeids, final ProgressCallback callback) {
        StatReporter.report(context, StatKey.TRASH_SCAN_COUNT.id);
        if (options.containsKey("BigFolderFastScan") && "1".equals(options.get("BigFolderFastScan"))) {
        	scanner.setFileInfoCache(new FileInfoCache(context));
		}    	
        scanner.scan(scanflag, typeids, callback);
        scanner.finishScan();
        
        StatReporter.flush(context);
        // Returns 1 whenever the scan completes.
        return 1;
    }

    public void stopScan() {
        scanner.stop();
    }

    public int startClear(List<CleanItem> items, TaskCallback callback) {
        StatReporter.report(context, StatKey.TRASH_CLEAR_COUNT.id);
        clearer.setCallback(callback);
        
        if (options.containsKey("MoveClear") && "1".equals(options.get("MoveClear"))) {
        	clearer.setFileHandler(new TempDirCleaner(context));
		}
        
        clearer.clearItems(items);

        return 1;
    }

    public void stopClear() {
        clearer.stop();
    }
 }
