package com.qihoo360.mobilesafe.opti.dex;

/**
 * Receives the results that the helper scanners (BackupScanner, CacheVideoCollector) build from
 * single files.
 */
public interface ScanCallback {
    public void onResult(ScanResult2 scanResult);
}
