package com.qihoo.appupdate;

import android.os.Binder;

/**
 * Local binder handing the running DownloadService to clients in the same process.
 */
public final class DownloadBinder extends Binder {

    private final DownloadService service;

    DownloadBinder(DownloadService service) {
        this.service = service;
    }

    public DownloadService getService() {
        return service;
    }
}
