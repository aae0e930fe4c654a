package com.qihoo.explorer.service;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.cache.FileListManager;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.scan.ScanPreparer;
import com.qihoo.explorer.util.DeviceUtils;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.ScanHelper;
import com.qihoo.explorer.util.StorageInfo;
import com.qihoo.explorer.util.StorageUtils;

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

    /**
     * Loads images, videos and audio in turn, notifying after each so every category can show
     * before the scan ends. It then walks the volumes, commits and starts the file watcher.
     */
    @Override
    public final void run() {
        ScanPreparer preparer = new ScanPreparer();
        preparer.prepare(service);
        service.fileCollector = FileListManager.getInstance();
        service.fileCollector.reset();
        service.fileCollector.loadImages(service.filterByCategory, service.showHidden);
        DeviceUtils.updateCategory(FileCategory2.IMAGE);
        DeviceUtils.notifyChanged();
        service.fileCollector.loadVideos(service.filterByCategory, service.showHidden);
        DeviceUtils.updateCategory(FileCategory2.VIDEO);
        DeviceUtils.notifyChanged();
        service.fileCollector.loadAudios(service.filterByCategory, service.showHidden);
        DeviceUtils.updateCategory(FileCategory2.AUDIO);
        DeviceUtils.notifyChanged();
        ScanHelper.init();
        if (BrowseCategoryFragment.storageVolumes == null) {
            BrowseCategoryFragment.storageVolumes = StorageUtils.getStorageList();
        }
        List<FileItem> videoList = service.fileCollector.getFiles(FileCategory2.VIDEO);
        service.downloadPaths = new HashSet<String>(videoList.size());
        Iterator<FileItem> videoIterator = videoList.iterator();
        while (videoIterator.hasNext()) {
            FileItem fileItem = videoIterator.next();
            // Stored lowercased, so lookups against this set must lowercase as well.
            service.downloadPaths.add(fileItem.getFile().getAbsolutePath().toLowerCase());
        }
        // Depth limit is 10 levels, or 3 when filtering by category.
        int maxDepth = 10;
        if (service.filterByCategory) {
            maxDepth = 3;
        }
        Iterator<StorageInfo> iterator = BrowseCategoryFragment.storageVolumes.iterator();
        while (iterator.hasNext()) {
            StorageInfo storage = iterator.next();
            // skip volumes nested under the root directory
            if (AppConstants.rootDirPath.equals(storage.path) || !storage.path.startsWith(AppConstants.rootDirPath)) {
                File file = new File(storage.path);
                ScanService.scanDirectoryFor(service, file, maxDepth);
            }
        }
        // Commit and the watcher start come after every volume is scanned, so watching begins on
        // the finished list.
        service.fileCollector.commit();
        DeviceUtils.updateAllCategories();
        DeviceUtils.notifyChanged();
        QihooApplication app = (QihooApplication) service.getApplication();
        app.startFileWatcher();
        // Posted to the service handler so the toast runs on that handler's thread.
        service.handler.post(new ScanFinishNotifier(this));
    }
}
