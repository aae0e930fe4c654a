package com.qihoo.explorer.fragment;

import com.qihoo.explorer.task.FileDeleteTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ConfirmListener;

import java.util.List;

/**
 * Once the user confirms, deletes list through a FileDeleteTask queued on TaskManager and shows
 * delete progress for the returned task id; declining does nothing. The task is built without the
 * extra true argument that ListUnzipCallback passes.
 */
final class ListCopyCallback implements ConfirmListener {
    private final List list;
    final BrowseDirFragment fragment;

    ListCopyCallback(BrowseDirFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override // com.qihoo.explorer.view.ConfirmListener
    public final void onConfirm() {
        int taskId = TaskManager.getInstance().addTask(new FileDeleteTask(this.list));
        this.fragment.showDeleteProgress(taskId);
    }

    @Override // com.qihoo.explorer.view.ConfirmListener
    public final void onCancel() {
    }
}
