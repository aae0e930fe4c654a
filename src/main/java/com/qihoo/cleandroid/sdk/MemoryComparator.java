/*
 * Comparator that sorts AppPackageInfo entries by usedMemory in descending order.
 */
package com.qihoo.cleandroid.sdk;

import com.qihoo360.mobilesafe.opti.i.processclear.AppPackageInfo;

import java.util.Comparator;

final class MemoryComparator implements Comparator {

	final ProcessCleanTask owner;
	
    MemoryComparator(ProcessCleanTask task) {
    	owner = task;
    }
    
    private static int compareMemory(AppPackageInfo thiz, AppPackageInfo that) {
        if (thiz.usedMemory > that.usedMemory) {
            // Larger comes first: 300 against 100 returns -1, so 300 sorts ahead; ties return 0,
            // and the stable Collections.sort keeps their prior order.
            return -1;
        } else if (thiz.usedMemory < that.usedMemory) {
            return 1;
        }
        return 0;
    }
    
    @Override
    public final int compare(Object obj1, Object obj2) {
        return compareMemory((AppPackageInfo) obj1, (AppPackageInfo) obj2);
    }
}
