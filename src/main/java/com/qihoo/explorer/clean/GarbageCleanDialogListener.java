/*
 * Confirmation callback for a garbage clean. On confirm it hands the file, directory and APK path
 * lists unchanged to the fragment's startDelete; cancelling does nothing.
 */
package com.qihoo.explorer.clean;

import com.qihoo.explorer.view.ConfirmListener;

import java.util.List;

final class GarbageCleanDialogListener implements ConfirmListener {

    private final List filePaths;
    private final List dirPaths;
    private final List apkPaths;
    final CleanGarbageFragment fragment;

    GarbageCleanDialogListener(CleanGarbageFragment cleangarbagefragment, List list, List dirPathList, List apkPathList) {
        fragment = cleangarbagefragment;
        filePaths = list;
        dirPaths = dirPathList;
        apkPaths = apkPathList;
    }

    public final void onCancel() {}

    public final void onConfirm() {
        fragment.startDelete(filePaths, dirPaths, apkPaths);
    }
}
