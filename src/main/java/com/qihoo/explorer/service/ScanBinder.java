/*
 * Binder returned to local clients so they can reach the ScanService instance directly.
 */
package com.qihoo.explorer.service;

import android.os.Binder;

public final class ScanBinder extends Binder {
    final ScanService service;

    ScanBinder(ScanService service) {
        this.service = service;
    }

    public final ScanService getService() {
        return service;
    }
}
