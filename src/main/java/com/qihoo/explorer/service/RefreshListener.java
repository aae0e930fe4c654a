/*
 * Bridges the refresh callback to TransferService by sending handler message 2, which clears both
 * the upload and download queues on the handler's thread.
 */
package com.qihoo.explorer.service;

import com.qihoo.explorer.callback.RefreshCallback;

final class RefreshListener implements RefreshCallback {
    final TransferService service;

    RefreshListener(TransferService service) {
        this.service = service;
    }

    @Override
    public final void onRefresh() {
        TransferService service = this.service;
        service.handler.sendEmptyMessage(2);
    }
}
