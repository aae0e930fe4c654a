/*
 * Forwards cloud-scan events to CleanScanner. onPathFound scales i of max into a 0–200 cloud share
 * (50 of 100 gives 100), onProgress sets 200, and results go to dispatchResult.
 */
package com.qihoo360.mobilesafe.opti.dex;

class CloudProgressListener implements ScanResultListener {
    long lastUpdate;
    final CleanScanner owner;

    CloudProgressListener(CleanScanner owner) {
        this.owner = owner;
        lastUpdate = 0L;
    }

    @Override
    public void onPathFound(int i, int max, String path) {
        owner.cloudProgress = i * 200 / max;
        owner.notifyStatus(path);
    }

    @Override
    public void onResult(ScanResult2 result) {
        owner.dispatchResult(result);
    }

    @Override
    public void onProgress(int i) {
        owner.cloudProgress = 200;
    }

    @Override
    public void onCompleted() {
    }
}
