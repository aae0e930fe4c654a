/*
 * Confirmation handler for deleting the fragment's current selection. On confirm it expands every
 * selected directory into the paths listPaths returns, keeps plain files as they are, queues one
 * FileDeleteTask and shows the delete dialog for its id. On cancel it only redraws the adapter for
 * the current category.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.task.FileDeleteTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.view.ConfirmListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class CategoryDataListener
    implements ConfirmListener
{
    final BrowseCategoryFragment fragment;

    CategoryDataListener(BrowseCategoryFragment browsecategoryfragment)
    {
        fragment = browsecategoryfragment;
    }

    @Override
    public final void onConfirm()
    {
        List<String> paths = new ArrayList();
        // Iterates over a copy, so changes to the static selectedPaths during the loop do not
        // disturb it.
        List<String> selectedCopy = new ArrayList(BrowseCategoryFragment.selectedPaths);
        
        for (String selected : selectedCopy)
        {
            File file = new File(selected);
            if (file.isDirectory()) {
                
                // listPaths appends the trailing separator, which keeps a sibling such as "dir2"
                // from matching "dir".
                List<String> files = MediaFileUtils.listPaths(selected);
                paths.addAll(files);
            }
            else {
                
                paths.add(selected);
            }
        }

        int taskId = TaskManager.getInstance().addTask(
                new FileDeleteTask(paths));
        fragment.showDeleteDialog(taskId);
    }

    @Override
    public final void onCancel()
    {
        // Image redraws galleryAdapter, video redraws videoAdapter, and any other category redraws
        // fileListAdapter.
        if(FileCategory2.IMAGE == BrowseCategoryFragment.currentCategory)
        {
            fragment.galleryAdapter.notifyDataSetChanged();
            
        } else
        if(FileCategory2.VIDEO == BrowseCategoryFragment.currentCategory)
        {
            fragment.videoAdapter.notifyDataSetChanged();
        } else
        {
            fragment.fileListAdapter.notifyDataSetChanged();
        }
    }
}
