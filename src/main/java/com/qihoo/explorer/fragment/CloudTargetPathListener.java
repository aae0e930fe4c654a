/*
 * Receives the name typed in the cloud rename dialog. Input equal to basePath only leaves
 * selection mode and starts no task. Otherwise the target is currentPath plus the input, with a
 * separator appended for a directory, and a CloudRenameTask is queued with that path and name
 * while its progress is shown.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.task.CloudRenameTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.InputCallback;

import java.io.File;

final class CloudTargetPathListener implements InputCallback {
    final BrowseCloudFragment fragment;
    private final String basePath;
    private final boolean asDirectory;
    private final String name;

    CloudTargetPathListener(BrowseCloudFragment browsecloudfragment, String str, boolean flag, String name) {
        this.fragment = browsecloudfragment;
        this.basePath = str;
        this.asDirectory = flag;
        this.name = name;
    }

    @Override
    public final void onInput(String input) {
        if (this.basePath.equals(input)) {
            this.fragment.exitSelectMode();
            return;
        }
        // e.g. currentPath /docs/ and input notes give /docs/notes, or /docs/notes/ when
        // asDirectory is set, since File.separator is / on Android.
        String path = String.valueOf(BrowseCloudFragment.currentPath) + input;
        if (this.asDirectory) {
            path = String.valueOf(path) + File.separator;
        }
        int renameTaskId = TaskManager.getInstance().addTask(new CloudRenameTask(path, this.name));
        BrowseCloudFragment.showRenameProgress(this.fragment, renameTaskId);
    }
}
