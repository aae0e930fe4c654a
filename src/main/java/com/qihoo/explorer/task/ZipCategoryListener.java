package com.qihoo.explorer.task;

import com.qihoo.explorer.util.ZipProgressListener;

/**
 * Completion and progress callbacks for zipping in Category mode.
 */
final class ZipCategoryListener implements ZipProgressListener {
    final ZipFileTask owner;

    ZipCategoryListener(ZipFileTask owner) {
        this.owner=owner;
    }

    @Override
    public final void onComplete(int taskId) {
        // A cancelled task sends neither the result nor the finish message.
        if (!owner.isCancelled()) {
        // The archive is complete: progress counts on another thread, and the finish message's
        // cancel() keeps only an archive at 100.
        owner.progress = 100;
            // Registers the new archive with the copy helper before the result is reported.
            owner.zipper.copyFile(owner.zipPath);
            owner.zipper.refreshBrowser();
            owner.handler.obtainMessage(20305, -1, taskId,
                    owner.zipPath)
                    .sendToTarget();
            // The finish message is sent last, and it removes the task from TaskManager.
            owner.handler.obtainMessage(20092, -1, taskId).sendToTarget();
        }
    }

    @Override
    public final void onFileStart(String filePath, int taskId) {
        owner.handler.obtainMessage(20303, -1, taskId, filePath)
                .sendToTarget();
    }

}
