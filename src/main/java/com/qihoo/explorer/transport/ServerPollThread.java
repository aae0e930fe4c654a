package com.qihoo.explorer.transport;

import com.qihoo.explorer.transport.worker.ConnectionHost;

/**
 * For a receiver already on the sender's network: retries the control connection every 500 ms
 * until it succeeds or timeoutMs has passed (then MSG_RETRY).
 */
final class ServerPollThread extends Thread {

    final ReceiveFileActivity activity;

    ServerPollThread(ReceiveFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        long startTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - startTime < activity.timeoutMs) {
            ConnectionHost host = new ConnectionHost(activity.ip, activity.handler);
            if (host.connect()) {
                activity.server = host;
                return;
            }
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                return;
            }
        }
        activity.handler.sendEmptyMessage(activity.MSG_RETRY);
    }

}
