/*
 * Receives the label picked in the new-node chooser and compares it with the two stored labels.
 * The folder label goes to MenuActions.createFolder. The file label opens the new-file dialog
 * after repeating the Dir-tab mount and write checks.
 */
package com.qihoo.explorer.util;

import android.content.Context;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.R;
import com.qihoo.explorer.fragment.BrowseDirFragment;
import com.qihoo.explorer.view.ListSelectListener;
import com.qihoo.explorer.view.FileType;
import com.qihoo.explorer.view.CreateFileDialog;

import java.io.File;

final class NewNodeChoiceListener implements ListSelectListener {

    private final String folderLabel;
    private final String fileLabel;
    private final Context context;

    /**
     * The argument order is folder label, context, file label; swapping the two strings reverses
     * which choice does what.
     */
    NewNodeChoiceListener(String newFolderName, Context context, String newNodeName) {
        this.folderLabel = newFolderName;
        this.context = context;
        this.fileLabel = newNodeName;
    }

    @Override
    public final void onItemSelected(String type) {
        // The folder label is tested first, so it wins if both labels are equal; text that matches
        // neither label is ignored.
        if (folderLabel.equals(type)) {
            MenuActions.createFolder(context);
        } else if (fileLabel.equals(type)) {
            if (MainActivity.currentTab == NavigationMode.Dir && !SdCardUtils.isMounted()) {
                AndroidUtils.showToast(context, R.string.no_sdcard_cant_op);
            } else if (MainActivity.currentTab == NavigationMode.Dir && !new File(BrowseDirFragment.currentPath).canWrite()) {
                AndroidUtils.showToast(context, R.string.cur_dir_cant_write);
            } else {
                CreateFileDialog dialog = new CreateFileDialog(context, FileType.FILE, NavigationMode.Dir,
                        BrowseDirFragment.currentPath, new CreateFileCallback(context));
                dialog.setOnCancelListener(new NewFileCancelListener());
                dialog.setTitle(context.getString(R.string.input_new_file_name)).show();
            }
        }
    }
}
