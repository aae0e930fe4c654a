/*
 * Progress dialog callbacks for a compression task that writes to zipPath. Cancel stops
 * compression, deletes any file at zipPath, shows a toast and cancels the task; background pauses
 * the task and shows the background-task notification.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ArchiveUtils;

import java.io.File;

final class ZipTaskCallback
    implements com.qihoo.explorer.view.ZipProgressListener
{
    private final String zipPath;
    final BrowseCategoryFragment fragment;

    ZipTaskCallback(BrowseCategoryFragment _fragment, String strZipPath)
    {
        fragment = _fragment;
        zipPath = strZipPath;
    }

    @Override
    public final void onCancel(int iTaskId)
    {
        // Compression is stopped before the file at zipPath is removed.
        ArchiveUtils.cancelCompress();

        File zipFile = new File(zipPath);
        if (zipFile.exists())
        {
            zipFile.delete();
        }

        AndroidUtils.showToast(R.string.zip_canceled);
        TaskManager.getInstance().cancelTask(iTaskId);
    }


    @Override
    public final void onBackground(int iTaskId)
    {
        TaskManager.getInstance().pauseTask(iTaskId);
        AppUtils.showBackgroundTaskNotification(fragment.activity);
    }
}
