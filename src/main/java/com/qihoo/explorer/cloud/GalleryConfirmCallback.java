/*
 * Confirm callback for deleting cloud items from the gallery: confirming queues a CloudDeleteTask
 * for the given list with the TaskManager singleton and passes the returned task id to
 * showDeleteProgress; cancelling does nothing.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.task.CloudDeleteTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ConfirmListener;

import java.util.List;

final class GalleryConfirmCallback implements ConfirmListener {
    final GalleryActivity gallery;
    private final List items;

    GalleryConfirmCallback(GalleryActivity gallery, List items) {
        this.gallery = gallery;
        this.items = items;
    }

    @Override
    public final void onConfirm() {
        int taskId = TaskManager.getInstance().addTask(new CloudDeleteTask(this.items));
        this.gallery.showDeleteProgress(taskId);
    }

    @Override
    public final void onCancel() {
    }
}
