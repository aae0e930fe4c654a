/*
 * Checks the folder picked for a new archive and starts compressing list there. The archive name
 * is built from path and the selection; it must not exist yet, and its parent folder must be
 * writable. On failure a toast explains and the dialog stays open. On success the dialog closes,
 * selection mode ends and startZip runs.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.ArchiveUtils;
import com.qihoo.explorer.view.PathSelectDialog;
import com.qihoo.explorer.view.ZipListener;

import java.io.File;
import java.util.ArrayList;

final class NewFileNameCallback implements ZipListener {
    private final PathSelectDialog dialog;
    private final ArrayList list;
    final BrowseDirFragment fragment;

    NewFileNameCallback(BrowseDirFragment fragment, ArrayList list, PathSelectDialog dialog) {
        this.fragment = fragment;
        this.list = list;
        this.dialog = dialog;
    }

    @Override // com.qihoo.explorer.view.ZipListener
    public final void onZipPathSelected(String path) {
        String zipFileName = ArchiveUtils.buildZipFileName(path, this.list);
        File zipFile = new File(zipFileName);
        if (zipFile.exists()) {
            AndroidUtils.showToast(R.string.path_existed);
        } else if (!zipFile.getParentFile().canWrite()) {
            AndroidUtils.showToast(R.string.dir_not_write);
        } else {
            this.dialog.dismiss();
            this.fragment.exitSelectMode();
            this.fragment.startZip(zipFileName, this.list);
        }
    }
}
