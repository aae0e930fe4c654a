/*
 * Confirmation handler for deleting a fixed list of files. On confirm it queues a FileDeleteTask
 * for the list, passing true as the second argument, and shows the fragment's delete dialog for
 * the returned task id. Cancel does nothing.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.task.FileDeleteTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ConfirmListener;

import java.util.List;

final class BatchOperationListener2
    implements ConfirmListener
{
    private final List files;
    final BrowseCategoryFragment fragment;

    BatchOperationListener2(BrowseCategoryFragment _fragment, List _list)
    {
        super();
        fragment = _fragment;
        files = _list;
    }

    @Override
    public final void onConfirm()
    {
        int i = TaskManager.getInstance().addTask(new FileDeleteTask(files, true));
        fragment.showDeleteDialog(i);
    }

    @Override
    public final void onCancel()
    {
    }
}
