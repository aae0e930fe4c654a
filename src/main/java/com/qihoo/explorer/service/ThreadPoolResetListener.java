/*
 * On completion, sends handler message 3 so that TransferService replaces its upload and download
 * executors with new single-thread pools.
 */
package com.qihoo.explorer.service;

import com.qihoo.explorer.callback.CompleteCallback;

final class ThreadPoolResetListener implements CompleteCallback {
    final TransferService service;

    ThreadPoolResetListener(TransferService service) {
        this.service = service;
    }

    @Override
    public void onComplete() {
        this.service.handler.sendEmptyMessage(3);
    }
}
