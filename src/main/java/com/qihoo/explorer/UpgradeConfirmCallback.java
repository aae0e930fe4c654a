/*
 * Confirmation action that downloads an app package once accepted. It starts ApkDownloadTask with
 * the app and its name, and passes the download URL and the target file's absolute path as task
 * parameters.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.data.AppInfo;

import java.io.File;

final class UpgradeConfirmCallback implements ConfirmAction {
    final ExToolsActivity activity;
    private final AppInfo app;
    private final String appName;
    private final File file;
    private final String url;

    UpgradeConfirmCallback(ExToolsActivity activity, AppInfo app, String url, String appName, File file) {
        this.activity = activity;
        this.app = app;
        this.url = url;
        this.appName = appName;
        this.file = file;
    }

    @Override
    public final void confirm() {
        new ApkDownloadTask(this.activity, this.app, this.url, this.appName).execute(new String[]{this.url, this.file.getAbsolutePath()});
    }

    @Override
    public final void cancel() {
    }
}
