/*
 * Handles the name typed in the album screen's rename dialog; an unchanged name only closes the
 * dialog.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.AlbumStringCallback;

import java.io.File;

final class FileRenameListener implements AlbumStringCallback {
    final AlbumActivity activity;
    private final File file;

    FileRenameListener(AlbumActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void onTextEntered(String newName) {
        if (file.getName().equals(newName)) {
            activity.dismissRenameDialog();
        } else {
            // The target keeps the parent directory, so /sdcard/DCIM/a.jpg renamed to b.jpg
            // becomes /sdcard/DCIM/b.jpg.
            String path = (new StringBuilder(String.valueOf(file.getParent()))).append(File.separator).append(newName).toString();
            AlbumActivity.renameFile(activity, file.getAbsolutePath(), path);
        }
    }
}
