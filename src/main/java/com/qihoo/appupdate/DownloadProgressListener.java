package com.qihoo.appupdate;

import android.content.Context;

/**
 * Receives the progress of the update download from DownloadService. Sizes are in bytes; a total
 * of zero or less is unknown.
 */
public interface DownloadProgressListener {

    void onDownloadStart(Context context, long downloadedBytes, long totalBytes);

    void onDownloadProgress(Context context, long downloadedBytes, long totalBytes);

    /**
     * isFullImage is true when the whole apk is on disk; errorCode is 0 then, 1 for a cancelled
     * download, 2 while a retry is pending, 3/9 no network, 4/5 storage not ready, 6 no space,
     * 7 HTTP error, 8 checksum mismatch, 10 retries used up.
     */
    void onDownloadComplete(Context context, boolean isFullImage, int errorCode);
}
