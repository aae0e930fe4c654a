/*
 * Receives a task's start, its overall progress and each result with its index.
 */
package com.qihoo360.mobilesafe.opti.dex;

public interface TaskCallback {
    void onStart();
    void onProgress(int totalProgress);
    void onResult(int progress, int index, ScanItem common);
}
