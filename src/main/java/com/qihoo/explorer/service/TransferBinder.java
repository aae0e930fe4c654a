/*
 * Binder that hands local clients the TransferService instance it was built with.
 */
package com.qihoo.explorer.service;

import android.os.Binder;

public final class TransferBinder extends Binder {
    final TransferService service;

    public TransferBinder(TransferService service) {
        this.service = service;
    }

    public final TransferService getService() {
        return service;
    }
}
