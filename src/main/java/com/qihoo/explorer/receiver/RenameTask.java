package com.qihoo.explorer.receiver;

import com.qihoo.explorer.util.MediaFileUtils;

import java.io.File;

/**
 * Moves the index entries of a renamed file or folder from the old path to the new one off the
 * receiving thread, then saves the lists and asks the screens to refresh.
 */
final class RenameTask extends Thread {
    final FileRenameReceiver receiver;

    RenameTask(FileRenameReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        String oldPath = receiver.oldPath;
        String newPath = receiver.newPath;
        // The rename has already happened, so only the new path exists.
        if (new File(newPath).isDirectory()) {
            receiver.renameDirectory(oldPath, newPath);
            // The whole old subtree leaves the file list and the last scan.
            receiver.scanFileDb.deleteByAlbumPath(oldPath);
            receiver.fileItemDb.deletePath(oldPath);
        } else {
            receiver.renameFile(oldPath, newPath);
            FileRenameReceiver.handleRename(oldPath, newPath);
        }
        receiver.scanFileDb.defaultDbVersion();
        receiver.scanFileDb.notifyChanged();
        receiver.fileItemDb.defaultDbVersion();
        MediaFileUtils.clearImageCache();
        MediaFileUtils.sendRefreshBroadcast();
    }
}
