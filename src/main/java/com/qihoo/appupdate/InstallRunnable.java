package com.qihoo.appupdate;

import android.util.Log;

import java.io.File;

/**
 * Installs the downloaded apk when it is a usable newer version of this app: silently where the
 * app may install packages, otherwise through the system installer. Without such an apk it starts
 * a new download when autoRedownload is set.
 */
final class InstallRunnable implements Runnable {

    private static final String TAG = "UpdateManager";

    private final UpdateManager manager;
    private final DownloadCallback callback;
    private final UpdateCallback updateCallback;
    private final boolean isCallback;
    private final boolean autoRedownload;

    InstallRunnable(UpdateManager manager, DownloadCallback callback, UpdateCallback updateCallback,
            boolean isCallback, boolean autoRedownload) {
        this.manager = manager;
        this.callback = callback;
        this.updateCallback = updateCallback;
        this.isCallback = isCallback;
        this.autoRedownload = autoRedownload;
    }

    @Override
    public void run() {
        File apk = new File(manager.getStorageDir() + manager.apkFileName);
        int result = ApkValidator.compareApkVersion(manager.context, apk.getAbsolutePath());
        if (result == ApkValidator.UPGRADE_AVAILABLE) {
            if (!manager.installSilently(apk)) {
                manager.installViaIntent(apk);
            }
            if (isCallback && updateCallback != null) {
                updateCallback.onComplete();
            }
        } else {
            if (UpdateManager.DEBUG) {
                Log.d(TAG, "No usable apk at " + apk.getAbsolutePath() + ", result:" + result);
            }
            if (autoRedownload) {
                manager.downloadInternal(isCallback ? updateCallback : callback, true);
            } else if (isCallback && updateCallback != null) {
                updateCallback.onDownloadFailed();
            }
        }
    }
}
