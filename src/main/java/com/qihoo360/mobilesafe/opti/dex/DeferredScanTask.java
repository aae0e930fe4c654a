package com.qihoo360.mobilesafe.opti.dex;

import java.util.ArrayList;

/**
 * Hands the list and result back to the scanner unless it has been cancelled.
 */
class DeferredScanTask implements Runnable {
    private final ArrayList items;
    private final ScanResult2 result;
    final AppScanner scanner;

    DeferredScanTask(AppScanner scanner, ArrayList roamTypes, ScanResult2 result) {
        this.scanner = scanner;
        this.items = roamTypes;
        this.result = result;
    }

    @Override
    public void run() {
        if (!this.scanner.isCancelled()) {
            this.scanner.processDeferred(this.items, this.result);
        }
    }
}
