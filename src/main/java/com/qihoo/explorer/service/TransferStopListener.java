/*
 * Turns the event callback into an empty message with code 2 on the service handler, so the
 * reaction runs on that handler's thread.
 */
package com.qihoo.explorer.service;

import com.qihoo.explorer.callback.EventCallback;

final class TransferStopListener implements EventCallback {
    final TransferService service;

    TransferStopListener(TransferService transferService) {
        this.service = transferService;
    }

    @Override // com.qihoo.explorer.callback.EventCallback
    public final void onEvent() {
        this.service.handler.sendEmptyMessage(2);
    }
}
