/*
 * Resolves a batch of name conflicts for a paste into targetDir, one path or all remaining paths
 * at a time. Each choice changes the shared list in place. A single choice removes its path and
 * either shows the list dialog again for the rest or ends it through onListDialogFinished. Replace
 * choices are recorded in the fragment's renamePaths and keep-both choices in unRenamedPaths,
 * while onJump records nothing.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.view.ConflictListener;

import java.util.List;

final class BatchConflictCallback implements ConflictListener {
    /**
     * Pending conflicting paths, shared with the dialog; every single choice removes one entry, so
     * the caller's list shrinks as the user answers.
     */
    private final List list;
    private final PasteMode operation;
    private final String targetDir;
    final BrowseDirFragment fragment;

    BatchConflictCallback(BrowseDirFragment fragment, List list, PasteMode operation, String targetDir) {
        this.fragment = fragment;
        this.list = list;
        this.operation = operation;
        this.targetDir = targetDir;
    }

    @Override // com.qihoo.explorer.view.ConflictListener
    public final void onJump(String path, boolean applyAll) {
        // Single choice: only this path is dropped; e.g. list [a, b] with path a leaves [b], and
        // the dialog is shown again for b.
        if (!applyAll) {
            this.list.remove(path);
            if (!this.list.isEmpty()) {
                this.fragment.showListDialogFor(this.operation, this.list, this.targetDir);
                return;
            }
            // Last conflict answered; the flag is false here, while CopyCancelListener2 passes
            // true when the dialog is cancelled.
            this.fragment.onListDialogFinished(this.targetDir, this.operation, false);
            return;
        }
        // Apply to all: every remaining path is dropped without being recorded in either set.
        this.list.clear();
        this.fragment.onListDialogFinished(this.targetDir, this.operation, false);
    }

    @Override // com.qihoo.explorer.view.ConflictListener
    public final void onReplace(String path, boolean applyAll) {
        if (!applyAll) {
            // Replace marks the path for overwriting in renamePaths.
            this.fragment.renamePaths.add(path);
            this.list.remove(path);
            if (!this.list.isEmpty()) {
                this.fragment.showListDialogFor(this.operation, this.list, this.targetDir);
                return;
            }
            this.fragment.onListDialogFinished(this.targetDir, this.operation, false);
            return;
        }
        // Apply to all: every path still in list, this one included, goes to renamePaths; the list
        // itself is not emptied here.
        this.fragment.renamePaths.addAll(this.list);
        this.fragment.onListDialogFinished(this.targetDir, this.operation, false);
    }

    @Override // com.qihoo.explorer.view.ConflictListener
    public final void onSaveAll(String path, boolean applyAll) {
        if (!applyAll) {
            // Keep-both paths are collected in unRenamedPaths.
            this.fragment.unRenamedPaths.add(path);
            this.list.remove(path);
            if (!this.list.isEmpty()) {
                this.fragment.showListDialogFor(this.operation, this.list, this.targetDir);
                return;
            }
            this.fragment.onListDialogFinished(this.targetDir, this.operation, false);
            return;
        }
        // Apply to all: every remaining path, this one included, is marked keep-both at once.
        this.fragment.unRenamedPaths.addAll(this.list);
        this.fragment.onListDialogFinished(this.targetDir, this.operation, false);
    }
}
