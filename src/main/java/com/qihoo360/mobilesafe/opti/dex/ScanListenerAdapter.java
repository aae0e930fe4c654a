/*
 * Callback that appends each ScanResult2 it receives to the list passed in, so the caller collects
 * results by keeping that list. The adapter adds no locking of its own.
 */
package com.qihoo360.mobilesafe.opti.dex;

import java.util.List;

class ScanListenerAdapter implements ScanCallback {
    final ApkScanner scanner;
    private final List results;

    ScanListenerAdapter(ApkScanner owner, List list) {
        this.scanner = owner;
        this.results = list;
    }

    @Override
    public void onResult(ScanResult2 scanResult) {
        this.results.add(scanResult);
    }
}
