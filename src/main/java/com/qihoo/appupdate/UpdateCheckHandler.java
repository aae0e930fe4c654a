/*
 * Receives update check results for an UpdateManager. When an update is found, it starts a
 * download through that manager and passes along the DownloadCallback given at construction.
 */
package com.qihoo.appupdate;

import android.util.Log;

/**
 * 更新检查回调实现
 */
final class UpdateCheckHandler implements UpdateCheckObserver {
    private final DownloadCallback listener;
    final UpdateManager manager;

    UpdateCheckHandler(UpdateManager manager, DownloadCallback listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void onCheckFinished() {
        if (listener != null) {
            DownloadCallback callback = listener;
        }
    }

    @Override
    public final void onUpdateFound(int updateType, String versionName,
                                    String changelog, int versionCode) {
        if (UpdateManager.DEBUG) {
            Log.d("UpdateManager", "Update found before download, url:" + manager.downloadUrl);
        }
        // downloadUrl is read from the manager when this callback fires, not when the handler is
        // built, so the download uses whatever URL the manager holds at that moment.
        manager.startDownload(manager.downloadUrl, listener);
    }

    @Override
    public final void onNoUpdate() {
        if (UpdateManager.DEBUG) {
            Log.d("UpdateManager", "No update available");
        }
        if (listener != null) {
            DownloadCallback callback = listener;
        }
    }
}
