package com.qihoo.explorer.fragment;

import com.qihoo.explorer.view.ConflictListener;

import java.util.List;

/**
 * Handles per-file answers to name conflicts while a copy or move into targetPath is running.
 */
final class SelectionCallback
    implements ConflictListener
{

    private final String targetPath;
    private final List filesToRemove;
    final BrowseCategoryFragment fragment;
    private final OperationType operationType;

    SelectionCallback(BrowseCategoryFragment browsecategoryfragment, List list, OperationType operationtype, String s)
    {
        super();
        fragment = browsecategoryfragment;
        filesToRemove = list;
        operationType = operationtype;
        targetPath = s;
    }

    @Override
    public final void onJump(String filePath, boolean applyToAll)
    {
        // A single answer removes only that file and asks again for the rest; once the list is
        // empty, the operation finishes.
        if(!applyToAll)
        {
            filesToRemove.remove(filePath);
            if(!filesToRemove.isEmpty())
            {
                BrowseCategoryFragment.access$1000(fragment, operationType, filesToRemove, targetPath);
            } else
            {
                BrowseCategoryFragment.access$1300(fragment, targetPath, operationType, false);
            }
        } else
        {
            // Skip for all drops every remaining conflict before finishing.
            filesToRemove.clear();
            BrowseCategoryFragment.access$1300(fragment, targetPath, operationType, false);
        }
    }

    @Override
    public final void onReplace(String filePath, boolean applyToAll)
    {
        if(!applyToAll)
        {
            // Files chosen for replacement are recorded before they leave the conflict list.
            fragment.pendingRenamedFiles.add(filePath);
            filesToRemove.remove(filePath);
            if(!filesToRemove.isEmpty())
            {
                BrowseCategoryFragment.access$1000(fragment, operationType, filesToRemove, targetPath);
            } else
            {
                BrowseCategoryFragment.access$1300(fragment, targetPath, operationType, false);
            }
        } else
        {
            // Replace for all marks every remaining conflict, but the list is left uncleared.
            fragment.pendingRenamedFiles.addAll(filesToRemove);
            BrowseCategoryFragment.access$1300(fragment, targetPath, operationType, false);
        }
    }

    @Override
    public final void onSaveAll(String filePath, boolean applyToAll)
    {
        if(!applyToAll)
        {
            // Keep-both files are recorded separately from replaced ones.
            fragment.pendingUnrenamedFiles.add(filePath);
            filesToRemove.remove(filePath);
            if(!filesToRemove.isEmpty())
            {
                BrowseCategoryFragment.access$1000(fragment, operationType, filesToRemove, targetPath);
            } else
            {
                BrowseCategoryFragment.access$1300(fragment, targetPath, operationType, false);
            }
        } else
        {
            fragment.pendingUnrenamedFiles.addAll(filesToRemove);
            BrowseCategoryFragment.access$1300(fragment, targetPath, operationType, false);
        }
    }
}
