/*
 * Polls every 300 ms until WifiHelper reports the hotspot active, then posts 101 to the activity's
 * handler. If about 30 seconds pass first, it posts 102 instead. Setting activity.cancelled ends
 * it with no message.
 */
package com.qihoo.explorer.afs;

import com.qihoo.explorer.util.WifiHelper;

final class ApStateThread extends Thread {
    private final AFSActivity activity;

    ApStateThread(AFSActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final long now = System.currentTimeMillis();
        try {
            boolean hotspotActive = false;
            // The flag is reset at start so that a cancel from an earlier attempt does not stop
            // this one.
            activity.cancelled = false;
            while (!hotspotActive) {
                try {
                    Thread.currentThread();
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (activity.cancelled) {
                    return;
                }
                hotspotActive = WifiHelper.isHotspotActive();
                if (hotspotActive) {
                    activity.handler.sendEmptyMessage(101);
                } else if (System.currentTimeMillis() - now > 30000L) {
                    activity.handler.sendEmptyMessage(102);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
