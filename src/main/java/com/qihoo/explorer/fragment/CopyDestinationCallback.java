/*
 * Checks a folder picked in PathSelectDialog for extracting sourcePath, then starts the unzip
 * there. The folder must exist and must not already hold an entry named like the archive without
 * its extension. Only then is the dialog dismissed, the unzip started and selection mode left; a
 * failed check leaves the dialog open and shows a toast.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.view.PathSelectDialog;
import com.qihoo.explorer.view.UnzipListener;

import java.io.File;

final class CopyDestinationCallback implements UnzipListener {
    private final PathSelectDialog dialog;
    private final String sourcePath;
    final BrowseDirFragment fragment;

    CopyDestinationCallback(BrowseDirFragment fragment, String sourcePath, PathSelectDialog dialog) {
        this.fragment = fragment;
        this.sourcePath = sourcePath;
        this.dialog = dialog;
    }

    @Override // com.qihoo.explorer.view.UnzipListener
    public final void onUnzipPathSelected(String path) {
        if (!new File(path).exists()) {
            AndroidUtils.showToast(this.fragment.activity, R.string.dir_not_existed);
            return;
        }
        // Plain concatenation, so the name is checked inside path only when path ends with a
        // separator.
        String extractPath = path + FileUtils.removeExtension(FileUtils.getFileName(this.sourcePath));
        if (new File(extractPath).exists()) {
            AndroidUtils.showToast(R.string.path_existed);
            return;
        }
        this.dialog.dismiss();
        this.fragment.startUnzip(this.sourcePath, path);
        this.fragment.exitSelectMode();
    }
}
