package com.qihoo.appupdate;

/**
 * Pair of hooks around a download: its start and its failure.
 */
public interface DownloadCallback {

    void onDownloadStarted();

    void onDownloadFailed();

}
