/*
 * Links UpdateManager to the bound DownloadService. On connect it unwraps the DownloadBinder,
 * stores the service on the manager and attaches any waiting progress listener; on disconnect it
 * drops the service reference.
 */
package com.qihoo.appupdate;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class UpdateServiceConnection implements ServiceConnection {
    final UpdateManager updateManager;

    UpdateServiceConnection(UpdateManager manager) {
        updateManager = manager;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        if (UpdateManager.DEBUG) {
            Log.d("UpdateManager", "Service connected");
        }

        // A binder of any other type throws ClassCastException here.
        DownloadBinder downloadBinder = (DownloadBinder) binder;
        updateManager.downloadService = downloadBinder.getService();

        if (updateManager.progressListener != null) {
            updateManager.downloadService.addProgressListener(updateManager.progressListener);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        if (UpdateManager.DEBUG) {
            Log.d("UpdateManager", "Service disconnected");
        }
        updateManager.downloadService = null;
    }
}
