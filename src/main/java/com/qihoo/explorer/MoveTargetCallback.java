/*
 * Answers the move confirm dialog for one target album. Confirm builds the target directory path
 * into the static sharedPath, queues a FileMoveTask for the shared selected paths, and shows the
 * progress dialog for the returned task index. Cancel, only in edit mode, turns off dragging and
 * resets the navigation list's selected position.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.task.FileMoveTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ConfirmListener;

import java.io.File;

final class MoveTargetCallback implements ConfirmListener {
    MoveTargetCallback(MoveScrollCallback owner,  int targetIndex) {
        this.owner = owner;
        this.position = targetIndex;
    }

    @Override
    public final void onConfirm() {
        // The path always ends with the separator; for example, an album at /sdcard/DCIM gives
        // /sdcard/DCIM/.
        AlbumActivity.sharedPath = new StringBuilder(String.valueOf(
                ((FileInfo)owner.activity.mNavAdapter.getItem(this.position)).getAbsolutePath()
        )).append(File.separator).toString();
        // addTask returns the index that showMoveDialog uses to follow this task.
        int taskIndex = TaskManager.getInstance().addTask(
                new FileMoveTask(BrowseBaseFragment.selectedPaths, AlbumActivity.sharedPath));
        owner.activity.showMoveDialog(taskIndex);
    }

    @Override
    public final void onCancel() {
        // Outside edit mode, cancelling leaves every flag untouched.
        if (owner.activity.mDetailAdapter.editMode) {
            owner.activity.mDetailGridView.dragEnabled = false;
            owner.activity.mDetailAdapter.notifyDataSetChanged();
            // Undoes the highlight that selectAt set during the drop.
            owner.activity.mNavAdapter.selectedPosition = -1;
            owner.activity.mNavAdapter.notifyDataSetChanged();
        }
    }

    private final int position;
    final MoveScrollCallback owner;
}
