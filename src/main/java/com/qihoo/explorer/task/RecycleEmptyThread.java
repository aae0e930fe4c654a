/*
 * Worker that removes the recycle-bin directory on each known storage volume, then refreshes the
 * storage paths. On cancellation it only reports that. Otherwise it clears the recycle records and
 * sends the done and finish messages.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.database.RecycleHelper;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.StorageVolume;

import java.io.File;

final class RecycleEmptyThread extends Thread {
    final RecycleEmptyTask owner;

    RecycleEmptyThread(RecycleEmptyTask owner) {
        this.owner=owner;
    }

    @Override
    public final void run() {
        // The shared volume list is built on first use. Unlike resetCategoryCache, existing
        // entries are not refreshed here.
        if (BrowseCategoryFragment.storageVolumes == null) {
            BrowseCategoryFragment.storageVolumes = SdCardUtils
                    .listVolumes();
        }
        for (StorageVolume item : BrowseCategoryFragment.storageVolumes) {
            if (owner.isCancelled())
                break;
            // Each bin sits at the volume path plus RECYCLE_BIN_PATH.
            File recyclebin = new File(item.path+ AppConstants.RECYCLE_BIN_PATH);
            if (recyclebin.exists()) {
                owner.deleteTree(recyclebin);
            }
        }
        // Runs even after cancellation, since some bins may already be gone.
        BrowseBaseFragment.refreshStoragePaths();
        if (owner.isCancelled()) {
            owner.handler.obtainMessage(20822, -1, owner.taskId).sendToTarget();
        } else {
            // Records are cleared only when no cancellation was seen. A cancelled run keeps them
            // even for bins already deleted.
            RecycleHelper.getInstance().clearAll();
            owner.handler.obtainMessage(20821, -1, owner.taskId).sendToTarget();
            owner.handler.obtainMessage(20092, -1, owner.taskId).sendToTarget();
        }
    }

}
