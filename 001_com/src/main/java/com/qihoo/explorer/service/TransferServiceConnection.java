package com.qihoo.explorer.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class TransferServiceConnection implements ServiceConnection {
    private TransferService service;

    public final TransferService getService() {
        return service;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Keeps the first service received. A binder that is not a TransferBinder fails the cast,
        // is logged, and leaves service null.
        if (this.service == null) {
            try {
                this.service = ((TransferBinder) service).getService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.service = null;
    }
}
