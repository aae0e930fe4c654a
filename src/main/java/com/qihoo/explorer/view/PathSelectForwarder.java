/*
 * Passes a path chosen in SelectPathDialog back to PathSelectDialog, which shows it in its path
 * field.
 */
package com.qihoo.explorer.view;

final class PathSelectForwarder implements PathSelectListener {

    final PathSelectDialog dialog;

    PathSelectForwarder(PathSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onPathSelected(String path) {
        dialog.setDisplayPath(path);
    }
}
