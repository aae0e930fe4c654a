/*
 * Forwards residual-scan events to CleanScanner. i of max is scaled into a 0–400 share (100 of 200
 * gives 200), onProgress sets 400, and results go to dispatchResult.
 */
package com.qihoo360.mobilesafe.opti.dex;

class ResidualProgressListener implements ScanResultListener {
    final CleanScanner owner;

    ResidualProgressListener(CleanScanner owner) {
        this.owner = owner;
    }

    @Override
    public void onPathFound(int i, int max, String path) {
        owner.residualProgress = i * 400 / max;
        owner.notifyStatus(path);
    }

    @Override
    public void onResult(ScanResult2 result) {
        owner.dispatchResult(result);
    }

    @Override
    public void onProgress(int i) {
        owner.residualProgress = 400;
    }

    @Override
    public void onCompleted() {
    }
}
