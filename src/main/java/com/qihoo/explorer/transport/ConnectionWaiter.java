/*
 * Background thread that checks every 300 ms whether the hotspot is active, then posts 101 so the
 * UI shows the QR code. If 30 seconds pass first, it posts 102 and gives up.
 */
package com.qihoo.explorer.transport;

import com.qihoo.explorer.util.WifiUtils;

final class ConnectionWaiter extends Thread {

    final SendQRActivity activity;

    ConnectionWaiter(SendQRActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        long startTime = System.currentTimeMillis();
        try {
            boolean connected = false;
            while (!connected) {
                try {
                    Thread.currentThread().sleep(300L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                connected = WifiUtils.isHotspotActive();
                if (connected) {
                    activity.uiHandler.sendEmptyMessage(101);
                } else if (System.currentTimeMillis() - startTime > 30000L) {
                    activity.uiHandler.sendEmptyMessage(102);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
