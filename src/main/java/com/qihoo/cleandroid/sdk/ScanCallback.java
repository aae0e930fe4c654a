/*
 * Collects packages found by a cleaner scan into selected and unselected lists and publishes them
 * to the owning task. onStart must run first because it creates the lists that onFoundItem appends
 * to. onFinished sorts both lists, stores the result in owner.packages and discards them.
 */
package com.qihoo.cleandroid.sdk;

import com.qihoo360.mobilesafe.opti.i.processclear.AppPackageInfo;
import com.qihoo360.mobilesafe.opti.i.processclear.ICallbackScan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ScanCallback implements ICallbackScan {

    final ProcessCleanTask owner;
    private List<AppPackageInfo> selected;
    private List<AppPackageInfo> unselected;
    
    ScanCallback(ProcessCleanTask owner) {
        this.owner = owner;
        selected = null;
        unselected = null;
    }

    private void classify(AppPackageInfo pkg) {
        // Both memory figures are scaled by 1024 in place, so a reported 2048 becomes 2097152 in
        // later sorting and sums.
        pkg.usedMemory = pkg.usedMemory * 1024;
        pkg.clearMemory = pkg.clearMemory * 1024;
        if (pkg.shouldSelect()) {
            selected.add(pkg);
        } else {
            unselected.add(pkg);
        }
    }
    
    @Override
    public final void onFinished(int resultCode) {
        Collections.sort(selected, new MemoryComparator(owner));
        Collections.sort(unselected, new MemoryComparator(owner));
        // Selected packages come first by descending memory, then unselected ones: selected 50 and
        // 200 with unselected 300 become 200, 50, 300.
        ArrayList<AppPackageInfo> sorted = new ArrayList<AppPackageInfo>(selected.size() + unselected.size());
        sorted.addAll(selected);
        sorted.addAll(unselected);
        owner.packages = sorted;
        selected.clear();
        selected = null;
        unselected.clear();
        unselected = null;
        if (owner.primaryListener != null) {
        	// the listener is not notified here
        }
    }

    @Override
    public final void onFoundItem(AppPackageInfo pkg) {
        // Clear type 2 is kept unless its flag is 6 or 7, type 3 is always dropped, and every
        // other type is kept.
        if (pkg.getClearType() == 2) {
            if  (pkg.flag != 6 && pkg.flag != 7) {
                classify(pkg);
            }
        } else if (pkg.getClearType() != 3) {
            classify(pkg);
        }
    }

    @Override
    public final void onProgress(int progress, int count, String currPackage) {
        if (owner.primaryListener != null) {
        	// the listener is not notified here
        }
    }

    @Override
    public final void onStart() {
        selected = new ArrayList<AppPackageInfo>();
        unselected = new ArrayList<AppPackageInfo>();
        if (owner.primaryListener != null) {
        	// the listener is not notified here
        }
    }

}
