/*
 * Turns the action callback into an empty message with code 3 on the service handler, so the
 * reaction runs on that handler's thread.
 */
package com.qihoo.explorer.service;

import com.qihoo.explorer.callback.ActionCallback;

final class TransferStartListener implements ActionCallback {
    final TransferService service;

    TransferStartListener(TransferService transferService) {
        this.service = transferService;
    }

    @Override // com.qihoo.explorer.callback.ActionCallback
    public final void onAction() {
        this.service.handler.sendEmptyMessage(3);
    }
}
