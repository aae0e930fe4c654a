package com.qihoo.explorer.fragment;

import com.qihoo.explorer.task.FileDeleteTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ConfirmListener;

import java.util.List;

/**
 * Same confirm flow as ListCopyCallback, but the FileDeleteTask gets a second argument true; the
 * returned task id drives the fragment's delete progress, and cancel does nothing.
 */
final class ListUnzipCallback implements ConfirmListener {
    private final List list;
    final BrowseDirFragment fragment;

    ListUnzipCallback(BrowseDirFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override // com.qihoo.explorer.view.ConfirmListener
    public final void onConfirm() {
        int taskId = TaskManager.getInstance().addTask(new FileDeleteTask(this.list, true));
        this.fragment.showDeleteProgress(taskId);
    }

    @Override // com.qihoo.explorer.view.ConfirmListener
    public final void onCancel() {
    }
}
