package com.qihoo.explorer.util;

import android.content.Context;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.BrowseMode;
import com.qihoo.explorer.R;
import com.qihoo.explorer.fragment.BrowseDirFragment;
import com.qihoo.explorer.view.ChoiceCallback;
import com.qihoo.explorer.view.FileKind;
import com.qihoo.explorer.view.InputDialog;

import java.io.File;

/**
 * Handles the new-item chooser by matching the chosen label. If both labels were equal, the folder
 * branch would always win, and an unknown label does nothing.
 */
final class NewNodeChoiceListener implements ChoiceCallback {

    private final String folderLabel;
    private final String fileLabel;
    private final Context context;

    NewNodeChoiceListener(String newFolderName, Context context, String newNodeName) {
        this.folderLabel = newFolderName;
        this.context = context;
        this.fileLabel = newNodeName;
    }

    @Override
    public final void onChoice(String type) {
        if (folderLabel.equals(type)) {
            MenuActions.createFolder(context);
        } else if (fileLabel.equals(type)) {
            // These checks run again because they apply when the choice is made, not when the
            // chooser opened.
            if (MainActivity.currentTab == BrowseMode.Dir && !StorageUtils.isSdCardMounted()) {
                ToastUtil.showToast(context, R.string.no_sdcard_cant_op);
            } else if (MainActivity.currentTab == BrowseMode.Dir && !new File(BrowseDirFragment.currentPath).canWrite()) {
                ToastUtil.showToast(context, R.string.cur_dir_cant_write);
            } else {
                // The file dialog always opens in Dir mode on the directory path.
                InputDialog dialog = new InputDialog(context, FileKind.FILE, BrowseMode.Dir,
                        FileUtils.toFile(BrowseDirFragment.currentPath), new CreateFileCallback(context));
                dialog.setOnCancelListener(new NewFileCancelListener());
                dialog.setDialogTitle(context.getString(R.string.input_new_file_name)).show();
            }
        }
    }
}
