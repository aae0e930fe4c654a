package com.qihoo.explorer.transport;

import com.qihoo.explorer.transport.worker.ConnectionHost;
import com.qihoo.explorer.util.WifiUtils;

/**
 * Joins the sender's hotspot named in the QR code, waits up to timeoutMs until it is reachable,
 * then opens the control connection. Failure is reported as MSG_RETRY.
 */
final class ConnectionCheckTask implements Runnable {

    final ReceiveFileActivity activity;

    ConnectionCheckTask(ReceiveFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        long startTime = System.currentTimeMillis();
        WifiUtils.connect(activity.name, activity.password);
        while (System.currentTimeMillis() - startTime < activity.timeoutMs) {
            if (WifiUtils.isConnectedTo(activity.name, activity.ip)) {
                ConnectionHost host = new ConnectionHost(activity.ip, activity.handler);
                if (host.connect()) {
                    activity.server = host;
                    return;
                }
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
