package com.qihoo.explorer;

import com.qihoo.explorer.util.DeviceUtils;

final class StorageStatTask implements Runnable {
    final MainActivity activity;

    StorageStatTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // Used space is total minus free, e.g. 32000 total and 12000 free give 20000.
        DeviceUtils.setUsedSpace(DeviceUtils.getTotalSpace() - DeviceUtils.getFreeSpace());
        // Message 108 sends the stored value read back, not a fresh measurement.
        this.activity.handler.obtainMessage(108, Long.valueOf(DeviceUtils.getUsedSpace())).sendToTarget();
    }
}
