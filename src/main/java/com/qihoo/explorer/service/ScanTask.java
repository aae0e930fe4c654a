/*
 * Rebuilds the scanned-file table from scratch. It clears the table, scans images, video and audio
 * in turn, then walks each storage volume, and finally starts the application's file watcher and
 * shows a finish toast. After each media category, the category is refreshed and a broadcast is
 * sent, so each category becomes visible as soon as it is scanned rather than at the end.
 */
package com.qihoo.explorer.service;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.database.ScanNewDatabase;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.StorageVolume;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

final class ScanTask implements Runnable {
    final ScanService service;

    ScanTask(ScanService service) {
        this.service = service;
    }

    private static ScanService getService(ScanTask task) {
        return task.service;
    }

    @Override
    public final void run() {
        // Excluded paths are reloaded first so that the scans below use the current list.
        service.loadExcludedPaths();
        service.fileCollector = ScanNewDatabase.defaultDbName();
        // The table is emptied before any scan, so entries for files that no longer exist do not
        // survive.
        service.fileCollector.clearAll();
        service.fileCollector.scanImages(service.filterByCategory, service.showHidden);
        MediaFileUtils.refreshCategory(FileCategory2.IMAGE);
        MediaFileUtils.sendRefreshBroadcast();
        service.fileCollector.scanVideo(service.filterByCategory, service.showHidden);
        MediaFileUtils.refreshCategory(FileCategory2.VIDEO);
        MediaFileUtils.sendRefreshBroadcast();
        service.fileCollector.scanAudio(service.filterByCategory, service.showHidden);
        MediaFileUtils.refreshCategory(FileCategory2.AUDIO);
        MediaFileUtils.sendRefreshBroadcast();
        SdCardUtils.ensureFingerprint();
        // The volume list is built only once and kept in a static field shared with the category
        // screen.
        if (BrowseCategoryFragment.storageVolumes == null) {
            BrowseCategoryFragment.storageVolumes = SdCardUtils.listVolumes();
        }
        List<FileItem> videoList = service.fileCollector.queryByCategory(FileCategory2.VIDEO);
        // Holds the lower-cased absolute path of every video found, sized to the video count. It
        // is rebuilt on each run.
        service.downloadPaths = new HashSet<String>(videoList.size());
        Iterator<FileItem> videoIterator = videoList.iterator();
        while (videoIterator.hasNext()) {
            FileItem fileItem = videoIterator.next();
            service.downloadPaths.add(fileItem.getFile().getAbsolutePath().toLowerCase());
        }
        // Directory walks go 10 levels deep, or 3 when filtering by category.
        int maxDepth = 10;
        if (service.filterByCategory) {
            maxDepth = 3;
        }
        Iterator<StorageVolume> iterator = BrowseCategoryFragment.storageVolumes.iterator();
        while (iterator.hasNext()) {
            StorageVolume storage = iterator.next();
            // skip volumes nested under the root directory
            if (AppConstants.rootDirPath.equals(storage.path) || !storage.path.startsWith(AppConstants.rootDirPath)) {
                // Example: with root /sdcard, the volumes /sdcard and /storage/ext1 are walked and
                // /sdcard/ext1 is skipped.
                File file = new File(storage.path);
                service.scanDirectory(file, 0, maxDepth);
            }
        }
        // The change notice and the category counts come only after every volume walk.
        service.fileCollector.notifyChanged();
        MediaFileUtils.scanCategories();
        MediaFileUtils.sendRefreshBroadcast();
        QihooApplication app = (QihooApplication) service.getApplication();
        // The file watcher starts only after the table is fully rebuilt, so its events apply to a
        // complete table.
        app.startFileWatcher();
        // The toast is posted through the service's handler so it runs on that handler's thread.
        service.handler.post(new ScanFinishNotifier(this));
    }
}
