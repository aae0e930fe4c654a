/*
 * Keeps a reference to the scan service while it is bound. Connecting stores the service taken
 * from the ScanBinder, and disconnecting clears it back to null.
 */
package com.qihoo.explorer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.qihoo.explorer.service.ScanBinder;
import com.qihoo.explorer.service.ScanService;

public final class ScanServiceConnection implements ServiceConnection {
    private ScanService scanService;
	final QihooApplication application;

    public ScanServiceConnection(QihooApplication application) {
		this.application = application;
    }

    private ScanService getScanService() {
        return this.scanService;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The field is set only while it is null, so a second connection keeps the service that is
        // already held.
        if (this.scanService == null) {
            try {
                this.scanService = ((ScanBinder) iBinder).getService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.scanService = null;
    }
}
