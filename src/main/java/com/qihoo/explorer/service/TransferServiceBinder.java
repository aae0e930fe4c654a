/*
 * Hands the running transfer service to components that bind to it, so they can call it directly.
 */
package com.qihoo.explorer.service;

import android.os.Binder;

public final class TransferServiceBinder extends Binder {
    final TransferService service;

    public TransferServiceBinder(TransferService transferService) {
        this.service = transferService;
    }

    public final TransferService getService() {
        return this.service;
    }
}
