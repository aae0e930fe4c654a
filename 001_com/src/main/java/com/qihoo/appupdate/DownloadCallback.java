package com.qihoo.appupdate;

/**
 * Pair of hooks around a download: its start and its finish.
 */
public interface DownloadCallback {

    void onStart();

    void onFinish();

}
