/*
 * Process-cleaning task built on an IProcessCleaner that the constructor obtains from CleanSdk and
 * initialises. scan hands the cleaner a ScanCallback, which stores the memory-sorted results in
 * packages. clear sends the selected packages to the cleaner and keeps the rest. computeStats sums
 * counts and memory over whatever packages holds, and destroy releases the cleaner.
 */
package com.qihoo.cleandroid.sdk;

import android.content.Context;

import com.qihoo.cleandroid.sdk.internal.CleanSdk;
import com.qihoo360.mobilesafe.opti.i.processclear.AppPackageInfo;
import com.qihoo360.mobilesafe.opti.i.processclear.ICallbackClear;
import com.qihoo360.mobilesafe.opti.i.processclear.ICallbackScan;
import com.qihoo360.mobilesafe.opti.i.processclear.IProcessCleaner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProcessCleanTask extends CleanTask {

	public final static boolean DEBUG = false;
	private static final String TAG = ProcessCleanTask.class.getSimpleName();
	
	private final IProcessCleaner cleaner;
	private final ICallbackScan scanCallback = new ScanCallback(this);;
	private final ICallbackClear clearCallback = new ClearCallback(this);
	/**
	 * Package-private so ScanCallback can replace it when a scan finishes; it stays null until
	 * then, which makes clear do nothing.
	 */
	List<AppPackageInfo> packages;
	
	private ProcessCleanTask(Context context) {
		super(context);
		cleaner = CleanSdk.getProcessCleaner(context);
		cleaner.init(context, false);
	}
	
	private void sortPackages(List<AppPackageInfo> packages) {
		Collections.sort(packages, new MemoryComparator(this));
	}

	private List<AppPackageInfo> getPackages() {
		return packages;
	}

	private CleanStats computeStats() {
		CleanStats stats = new CleanStats();
		List<AppPackageInfo> packages = this.packages;
		if (packages != null) {
			for (AppPackageInfo pkg : packages) {
				// Selected packages count toward both the selected and total figures: packages of
				// 100 and 50 with only the first selected give selectedMemory 100 and totalMemory
				// 150.
				if (pkg.shouldSelect()) {
					stats.selectedCount++;
					stats.selectedMemory += pkg.usedMemory;
				}
				stats.totalCount++;
				stats.totalMemory += pkg.usedMemory;
			}
		}
		return stats;
	}
	
	private static void nospace() {};
	
	@Override
	public final void scan() {
		cleaner.scan(2, scanCallback);
	}

	@Override
	public final void clear() {
		if (packages != null) {
			ArrayList<AppPackageInfo> origins = new  ArrayList<AppPackageInfo>(packages);
            ArrayList<AppPackageInfo> ignored = new ArrayList<AppPackageInfo>();
            ArrayList<String> pids = new ArrayList<String>();
            ArrayList<String> pkgs =  new ArrayList<String>();
            for (AppPackageInfo pkg : origins) {
                if (!pkg.shouldSelect()) {
                    ignored.add(pkg);
                    continue;
                }
                if (pkg.clearablePids != null && pkg.clearablePids.length > 0) {
                    for (int pid : pkg.clearablePids) {
                        pids.add(Integer.toString(pid));
                    }
                } else {
                    pkgs.add(pkg.packageName);
                }
            }
            // Each cleaner call is made only when its list is non-empty, and a package with pids
            // never also goes through clearByPkg.
            if (pids.size() > 0) {
                cleaner.clearByPid(pids, 2, clearCallback);
            }
            if (pkgs.size() > 0) {
                cleaner.clearByPkg(pkgs, 2, clearCallback);
            }
            // After a clear only unselected packages remain, so computeStats then reports a
            // selected count of zero.
            packages = ignored;
		}
	}

	@Override
	public final void destroy() {
		cleaner.destroy();
	}
	
}
