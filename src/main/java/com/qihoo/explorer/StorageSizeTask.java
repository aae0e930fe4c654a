/*
 * Computes used storage as total minus free space, stores it in DeviceUtils and posts the stored
 * value to the settings handler as what 3, which writes it into recycleBinSizeText.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.util.DeviceUtils;

final class StorageSizeTask implements Runnable {
    final SettingActivity activity;

    StorageSizeTask(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // For example, a total of 16000 and a free size of 6000 give 10000.
        long usedSize = DeviceUtils.getTotalSize() - DeviceUtils.getFreeSize();
        DeviceUtils.setUsedSize(usedSize);
        long availableSize = DeviceUtils.getUsedSize();
        activity.handler.obtainMessage(3, Long.valueOf(availableSize)).sendToTarget();
    }
}
