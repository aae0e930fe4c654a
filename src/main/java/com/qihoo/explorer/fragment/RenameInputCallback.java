/*
 * Takes the name typed for file: an unchanged name only leaves selection mode, and any other name
 * renames within the same parent, e.g. /a/b.txt with text c.txt gives /a/c.txt.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.view.InputCallback;

import java.io.File;

final class RenameInputCallback implements InputCallback {
    private final File file;
    final BrowseDirFragment fragment;

    RenameInputCallback(BrowseDirFragment fragment, File file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override // com.qihoo.explorer.view.InputCallback
    public final void onInput(String text) {
        if (this.file.getName().equals(text)) {
            this.fragment.exitSelectMode();
            return;
        }
        this.fragment.startRename(this.file.getAbsolutePath(), this.file.getParent() + File.separator + text);
    }
}
