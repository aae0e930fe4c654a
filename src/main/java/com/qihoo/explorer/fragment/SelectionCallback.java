/*
 * Resolves name conflicts during a paste one path at a time. filesToRemove is the caller's list of
 * conflicting paths and is changed in place. When applyToAll is false, each answer removes the
 * path it concerns, then hands the remaining list back to showOperationProgress, or calls
 * onPasteFinished with false once the list is empty. Skipped paths are simply dropped, replaced
 * ones go to pendingNewNames and saved ones go to pendingUnrenamedPaths. When applyToAll is true,
 * the choice covers every remaining path and the paste finishes at once.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.view.ConflictListener;

import java.util.List;

final class SelectionCallback
    implements ConflictListener
{

    private final String targetPath;
    private final List filesToRemove;
    final BrowseCategoryFragment fragment;
    private final PasteMode operationType;

    SelectionCallback(BrowseCategoryFragment browsecategoryfragment, List list, PasteMode operationtype, String s)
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
        // Example: with list [a, b], onJump(a, false) leaves [b] and shows progress again, then
        // onJump(b, false) empties the list and finishes the paste.
        if(!applyToAll)
        {
            filesToRemove.remove(filePath);
            if(!filesToRemove.isEmpty())
            {
                fragment.showOperationProgress(operationType, filesToRemove, targetPath);
            } else
            {
                fragment.onPasteFinished(targetPath, operationType, false);
            }
        } else
        {
            filesToRemove.clear();
            fragment.onPasteFinished(targetPath, operationType, false);
        }
    }

    @Override
    public final void onReplace(String filePath, boolean applyToAll)
    {
        if(!applyToAll)
        {
            fragment.pendingNewNames.add(filePath);
            filesToRemove.remove(filePath);
            if(!filesToRemove.isEmpty())
            {
                fragment.showOperationProgress(operationType, filesToRemove, targetPath);
            } else
            {
                fragment.onPasteFinished(targetPath, operationType, false);
            }
        } else
        {
            // Adds every path still in the list without removing any of them from it.
            fragment.pendingNewNames.addAll(filesToRemove);
            fragment.onPasteFinished(targetPath, operationType, false);
        }
    }

    @Override
    public final void onSaveAll(String filePath, boolean applyToAll)
    {
        if(!applyToAll)
        {
            fragment.pendingUnrenamedPaths.add(filePath);
            filesToRemove.remove(filePath);
            if(!filesToRemove.isEmpty())
            {
                fragment.showOperationProgress(operationType, filesToRemove, targetPath);
            } else
            {
                fragment.onPasteFinished(targetPath, operationType, false);
            }
        } else
        {
            // Same as the replace case, but the paths collect in pendingUnrenamedPaths.
            fragment.pendingUnrenamedPaths.addAll(filesToRemove);
            fragment.onPasteFinished(targetPath, operationType, false);
        }
    }
}
