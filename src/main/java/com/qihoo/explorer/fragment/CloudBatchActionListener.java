/*
 * Confirm callback for deleting the cloud selection: confirming queues a CloudDeleteTask over the
 * static selectedPaths with the TaskManager and shows the fragment's delete progress for the
 * returned task id, while cancelling does nothing.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.task.CloudDeleteTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ConfirmListener;

final class CloudBatchActionListener implements ConfirmListener {
    final BrowseCloudFragment fragment;

    CloudBatchActionListener(BrowseCloudFragment browsecloudfragment) {
        this.fragment = browsecloudfragment;
    }

    @Override  // com.qihoo.explorer.view.ConfirmListener
    public final void onCancel() {
    }

    @Override  // com.qihoo.explorer.view.ConfirmListener
    public final void onConfirm() {
        int delTaskId = TaskManager.getInstance().addTask(new CloudDeleteTask(BrowseCloudFragment.selectedPaths));
        BrowseCloudFragment.showDeleteProgress(this.fragment, delTaskId);
    }
}
