/*
 * Rename input handler. Given the new name, it builds the target path in the same folder and asks
 * the fragment to rename, or ends edit mode when the name is unchanged.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.view.InputCallback;

import java.io.File;

final class FileRenameListener implements InputCallback
{
    final BrowseCategoryFragment fragment;
    private final File file;

    FileRenameListener(BrowseCategoryFragment bcf, File file)
    {
        fragment = bcf;
        this.file = file;
    }

    @Override
    public final void onInput(String strNewName)
    {
        // An unchanged name skips the rename and only ends edit mode.
        if (file.getName().equals(strNewName))
        {
            fragment.cancelEdit();
        } else
        {
            // Example: file "/sdcard/a.txt" and new name "b.txt" give "/sdcard/b.txt", joined with
            // File.separator.
            String strDirPath = new StringBuilder(String.valueOf(file.getParent()))
                    .append(File.separator).append(strNewName).toString();
            fragment.startRename(
                    file.getAbsolutePath(), strDirPath);
        }
    }
}
