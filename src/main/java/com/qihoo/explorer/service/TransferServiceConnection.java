package com.qihoo.explorer.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class TransferServiceConnection implements ServiceConnection {
    private TransferService service;
    /** Run on the main thread once the service has arrived; may be null. */
    private final Runnable boundCallback;

    public TransferServiceConnection(Runnable boundCallback) {
        this.boundCallback = boundCallback;
    }

    public final TransferService getService() {
        return service;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Keeps the first service received. A binder that is not a TransferServiceBinder fails the
        // cast, is logged, and leaves service null.
        if (this.service == null) {
            try {
                this.service = ((TransferServiceBinder) service).getService();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.service != null && this.boundCallback != null) {
                this.boundCallback.run();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.service = null;
    }
}
