/*
 * Reacts to a name typed into the rename prompt for one file. An unchanged name just leaves edit
 * mode; any other name renames the file inside the same directory.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.InputCallback;

import java.io.File;

final class AlbumRenameListener implements InputCallback {

    private final File file;

    final AlbumActivity activity;

    AlbumRenameListener(AlbumActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onInput(String name) {
        String oldName = file.getName();
        if (oldName.equals(name)) {
            activity.exitEditMode();
            return;
        }

        // For example, /sdcard/a/x.jpg with input y.jpg becomes /sdcard/a/y.jpg.
        String newPath = file.getParent() + File.separator + name;
        activity.renameFile(file.getAbsolutePath(), newPath);
    }
}
