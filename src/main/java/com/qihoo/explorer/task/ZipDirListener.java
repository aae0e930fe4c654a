package com.qihoo.explorer.task;

import com.qihoo.explorer.util.ZipProgressListener;

/**
 * Completion and progress callbacks for zipping in Dir mode; same rules as the category listener.
 */
final class ZipDirListener implements ZipProgressListener {

    final ZipFileTask owner;

    ZipDirListener(ZipFileTask owner) {
        this.owner=owner;
    }

    @Override
    public final void onComplete(int taskId) {
        // Nothing is sent after a cancel, so TaskManager gets no finish message from this path.
        if (!owner.isCancelled()){
        // The archive is complete: progress counts on another thread, and the finish message's
        // cancel() keeps only an archive at 100.
        owner.progress = 100;
        owner.zipper.copyFile(owner.zipPath);
        owner.zipper.refreshBrowser();
        owner.handler.obtainMessage(20305, -1, taskId, owner.zipPath)
                .sendToTarget();
        owner.handler.obtainMessage(20092, -1, taskId).sendToTarget();
        }
    }

    @Override
    public final void onFileStart(String filePath, int taskId) {
        // The path of the entry just processed goes in obj.
        owner.handler.obtainMessage(20303, -1, taskId, filePath)
                .sendToTarget();
    }

}
