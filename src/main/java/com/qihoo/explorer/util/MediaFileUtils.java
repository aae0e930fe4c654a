/*
 * Helpers for the category browsing screen that format counts and sizes for display and maintain
 * static caches kept on BrowseCategoryFragment, filled from ScanNewDatabase. Folder item lists in
 * fileItemsByPath load lazily: getCachedItems, findFirstExisting and countExisting query the
 * database on a key miss and reuse the list afterwards, while refreshCategory, evictCache and
 * clearFileCache drop entries so the next read queries again. scanCategories fills per-category
 * statistics and path lists, then marks the scan finished and unbinds the scan service;
 * refreshCategory redoes the statistics and path list for one category.
 */
package com.qihoo.explorer.util;

import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.database.ScanNewDatabase;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MediaFileUtils {
    /**
     * 通过浏览到的位置比对，计算滑动条位置 - 可能有误差
     */
    public static int computePercent(final long count, final long total,
            final ScrollPosition sp) {
        // Returns 0 before the division when either count is zero.
        if (count == 0 || total == 0) {
            return 0;
        }
        // Rounds up count times (position minus 12 scaled units) over total, with a floor of 1;
        // example: count 50, total 200, position 100, scale 1 gives 50 * 88 / 200 = 22.
        return (int) Math.max(
                Math.ceil((count * (sp.position - 12f * sp.scale)) / total), 1);
    }

    /**
     * 将计数转化为文本提示
     */
    private static String formatCount(final int count) {
        // Example: 0 or less gives an empty string, 150 gives "99+", 42 gives "42".
        if (count <= 0) {
            return "";
        } else if (count > 99) {
            return "99+";
        } else {
            return String.valueOf(count);
        }
    }

    /**
     * 将大小转化为文本提示
     */
    public static String formatSizeMessage(final int stringResId,
            final long size) {
        // Only the exact formatted text 0.0B is replaced by the R.string.nothing text before it
        // fills the stringResId format.
        final String sz = FileUtils.formatSizeWithDigits(size, 1);
        return QihooApplication.getAppContext().getString(
                stringResId,
                sz.equals("0.0B") ? QihooApplication
                        .getAppContext().getString(R.string.nothing)
                        : sz);
    }

    /**
     * 将大小转化为文本提示
     */
    private static String formatSize(final long size) {
        String sz = FileUtils.formatSizeWithDigits(size, 1);
        sz = sz.equals("0.0B") ? QihooApplication.getAppContext().getString(
                R.string.nothing) : sz;
        return sz;
    }

    /**
     * 获取分类对应的名称
     */
    public static String getCategoryName(final FileCategory2 c) {
        int index = -1;
        // index tracks the position in CATEGORY_TYPES, so the name comes from the same position in
        // CATEGORY_NAME_RES_IDS; the two arrays must stay in the same order, and a category not in
        // the list gives null.
        for (final FileCategory2 fc : AppConstants.CATEGORY_TYPES) {
            index++;
            if (fc == c) {
                return QihooApplication.getAppContext()
                        .getString(AppConstants.CATEGORY_NAME_RES_IDS[index]);
            }
        }
        return null;
    }

    /**
     * 将文件夹转为其内部的所有文件
     * 
     * @param paths
     *            路径
     * @return 文件全路径数组
     */
    public static ArrayList<String> expandPaths(final List<String> paths) {
        ArrayList<String> files = new ArrayList<String>();
        for (String path : paths) {
            File f = new File(path);
            // A folder expands to the file paths the database records under it, not a disk
            // listing; other paths are added as absolute paths, keeping order and duplicates.
            if (f.isDirectory()) {
                // 父文件夹
                files.addAll(listPaths(path));
            } else {
                files.add(f.getAbsolutePath());
            }
        }
        return files;
    }

    /**
     * 判断当前文件缓存
     */
    public static List<FileItem> getCachedItems(final String dir) {
        // The key check, not a null check, decides whether to query, so whatever the database
        // returned for dir is reused until the entry is evicted or cleared.
        if (!BrowseCategoryFragment.fileItemsByPath.containsKey(dir)) {
            BrowseCategoryFragment.fileItemsByPath.put(
                    dir,
                    ScanNewDatabase.defaultDbName().queryByAlbumPath(dir));
        }
        return BrowseCategoryFragment.fileItemsByPath.get(dir);
    }

    /**
     * 发送刷新界面广播
     */
    public static void sendRefreshBroadcast() {
        Intent refreshIntent = new Intent(
                "com.qihoo.explorer.fragment.BROADCAST_REFRESH_UI");
        QihooApplication.getAppContext().sendBroadcast(refreshIntent);
    }

    /**
     * 文件夹中寻找一个文件
     */
    public static String findFirstExisting(final String dir) {
        if (!BrowseCategoryFragment.fileItemsByPath.containsKey(dir)) {
            BrowseCategoryFragment.fileItemsByPath.put(
                    dir,
                    ScanNewDatabase.defaultDbName().queryByAlbumPath(dir));
        }
        // Walks the cached list in order and returns the first item still on disk, or null when
        // none exists.
        for (final FileItem fi : BrowseCategoryFragment.fileItemsByPath.get(dir)) {
            if (fi.getFile().exists()) {
                return fi.getFile().getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * 根据分类获取查出的路径
     */
    public static List<String> getCategoryPaths(final FileCategory2 c) {
        final List<String> paths = BrowseCategoryFragment.selectedPathsByCategory
                .get(c);
        // A missing category gets a new empty list that is not stored, so adding to it changes no
        // cache; a stored list is returned itself, so changes to it reach the cache.
        return paths == null ? new ArrayList<String>() : paths;
    }

    /**
     * 清除文件项缓存
     */
    public static void clearImageCache() {
        if (null != BrowseCategoryFragment.fileItemCache) {
            BrowseCategoryFragment.fileItemCache.clear();
        }
    }

    /**
     * 计算存在的文件数目
     */
    public static long countExisting(final String dir) {
        if (!BrowseCategoryFragment.fileItemsByPath.containsKey(dir)) {
            BrowseCategoryFragment.fileItemsByPath.put(
                    dir,
                    ScanNewDatabase.defaultDbName().queryByAlbumPath(dir));
        }
        final List<FileItem> items = BrowseCategoryFragment.fileItemsByPath.get(dir);
        long count = 0;
        // Files deleted since the database scan are left out; each call checks the disk once per
        // cached item.
        for (final FileItem fi : items) {
            if (fi.getFile().exists()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 从数据库中查询分类显示的相关数据
     */
    public static void scanCategories() {
        final ScanNewDatabase database = ScanNewDatabase.defaultDbName();
        for (final FileCategory2 fc : com.qihoo.explorer.constants.AppConstants.categoryTypes) {
            final FileCategory category = BrowseCategoryFragment.categoryInfoMap
                    .get(fc);
            if (category == null) {
                continue;
            }
            // Categories already marked scanned are skipped, so repeated calls only fill what is
            // still missing.
            if (category.scanned) {
                continue;
            }
            category.reset();
            final List<FileItem> items = database.queryByCategory(fc);
            // An empty result leaves scanned false and stores no paths, so the next call queries
            // this category again.
            if (items == null || items.size() == 0) {
                continue;
            }
            category.addFileItems(items);
            category.scanned = true;
            // 缓存该分类的路径
            BrowseCategoryFragment.selectedPathsByCategory.put(fc,
                    database.queryPathsByCategory(fc));
        }
        // Set only after every category has been visited; the cast needs getInstance to return a
        // QihooApplication.
        BrowseCategoryFragment.scanFinished = true;
        // 解除扫描服务
        ((QihooApplication) QihooApplication.getInstance())
                .unbindScanService();
    }

    /**
     * 刷新或者删除后刷新分类信息
     */
    public static void refreshCategory(final FileCategory2 category) {
        if (category != null) {
            final ScanNewDatabase database = ScanNewDatabase.defaultDbName();
            // Images also rebuild the album list and drop both file item caches, so folder views
            // query the database again.
            if (FileCategory2.IMAGE == category) {
                BrowseCategoryFragment.selectedImagePaths.clear();
                BrowseCategoryFragment.selectedImagePaths
                        .addAll(ScanNewDatabase.defaultDbName()
                                .queryAlbumPaths());
                // 清除文件项缓存
                MediaFileUtils.clearImageCache();
                if (BrowseCategoryFragment.fileItemsByPath != null) {
                    BrowseCategoryFragment.fileItemsByPath.clear();
                }
            }
            // 缓存该分类的路径
            BrowseCategoryFragment.selectedPathsByCategory.put(
                    category,
                    database.queryPathsByCategory(category));
            // 分类统计刷新
            final FileCategory fc = BrowseCategoryFragment.categoryInfoMap
                    .get(category);
            if (fc != null) {
                // Statistics are cleared first, so an empty query leaves the category at its reset
                // state.
                fc.reset();
                final List<FileItem> items = database
                        .queryByCategory(category);
                if (items != null && !items.isEmpty()) {
                    fc.addFileItems(items);
                    // Only images and audio are marked scanned here.
                    if (FileCategory2.IMAGE == category
                            || FileCategory2.AUDIO == category) {
                        fc.scanned = true;
                    }
                }
            }
        }
    }

    /**
     * 清除文件夹缓存
     */
    static void clearFileCache() {
        if (BrowseCategoryFragment.fileItemsByPath != null) {
            BrowseCategoryFragment.fileItemsByPath.clear();
        }
    }

    /**
     * @param album_path
     *            文件夹路径
     * @return 文件路径集合
     */
    public static List<String> listPaths(final String album_path) {
        final List<String> paths = new ArrayList<String>();
        // The separator is appended before querying; example: folder /a/b is looked up as /a/b/.
        for (final FileItem item : ScanNewDatabase.defaultDbName().queryByAlbumPath(
                album_path + File.separator)) {
            paths.add(item.getFile().getAbsolutePath());
        }
        return paths;
    }

    /**
     * 移除对应文件夹的缓存
     */
    public static void evictCache(final String currentMediaPath) {
        if (BrowseCategoryFragment.fileItemsByPath != null
                && BrowseCategoryFragment.fileItemsByPath.containsKey(currentMediaPath)) {
            BrowseCategoryFragment.fileItemsByPath.remove(currentMediaPath);
        }
    }

    /**
     * 删除更新删除的图片分类
     */
    public static void removeImageFromCategory(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // 移除图片统计
        final String bucketId = FileUtils.getParentDirectory(path);
        if (BrowseCategoryFragment.selectedImagePaths.contains(bucketId)) {
            BrowseCategoryFragment.selectedImagePaths.remove(bucketId);
        }
        final List<String> paths = BrowseCategoryFragment.selectedPathsByCategory
                .get(FileCategory2.IMAGE);
        if (null == paths || paths.size() == 0) {
            return;
        }
        final List<String> pathList = new ArrayList<String>();
        final String dpath = FileUtils.getParentDirectory(path);
        // Walking backwards lets remove(i) run without shifting entries not yet visited, and every
        // entry in the deleted file's folder moves to pathList; example: [x/1, y/2, x/3] with
        // folder x leaves [y/2] and collects [x/3, x/1].
        for (int i = paths.size() - 1; i >= 0; i--) {
            if (FileUtils.getParentDirectory(paths.get(i))
                              .equals(dpath)) {
                pathList.add(paths.get(i));
                paths.remove(i);
            }
        }
        // The removed entries, in reverse list order, go to AppUtils.indexPaths.
        AppUtils.indexPaths(pathList);
    }

    /**
     * 根据文件路径查找对应的文件分类
     */
    private static FileCategory2 findCategory(final String path) {
        FileCategory2 category = null;
        final int size = AppConstants.CATEGORY_NAME_RES_IDS.length;
        for (int i = 0; i < size; i++) {
            // A path matches when it starts with the separator, a category's localized name and
            // the separator again; the first match in CATEGORY_NAME_RES_IDS order wins, the type
            // comes from the same index of CATEGORY_TYPES, and no match gives null.
            if (path.startsWith(File.separator
                    + QihooApplication.getAppContext().getString(
                            AppConstants.CATEGORY_NAME_RES_IDS[i])
                    + File.separator)) {
                category = AppConstants.CATEGORY_TYPES[i];
                break;
            }
        }
        return category;
    }
}
