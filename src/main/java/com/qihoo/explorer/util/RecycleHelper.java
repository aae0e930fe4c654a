/*
 * Keeps a recycle bin folder at the root of each storage volume. Files are moved into it by
 * renaming them to the coded path held in a RecycleModel, and each move is recorded through the
 * database RecycleHelper. Moves are queued with addModel and saved by flushModels, while removals
 * are queued with addPath and saved by flushPaths. The class also measures the bin, trims it to
 * the size limit set in preferences, and clears it. The volume list in
 * BrowseCategoryFragment.storageVolumes is shared and filled on first use by whichever public
 * method needs it.
 */
package com.qihoo.explorer.util;

import android.text.TextUtils;

import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.RecycleModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RecycleHelper {
    /**
     * Zero-byte threshold used to compare how many bytes still need freeing.
     */
    private static long NO_FREE = 0;

    /**
     * String.valueOf turns null arguments into the text null before hashing, so null input never
     * throws here.
     */
    private static String buildCacheKey(String str, Long l) {
        return AppUtils.md5Hex(String.valueOf(str) + String.valueOf(l));
    }

    /**
     * Keeps only regular files strictly larger than the configured limit; with the default of 500
     * MB (524288000 bytes), a 600 MB file is kept, and null or empty input returns a new empty
     * list.
     */
    public static List<String> filterOversizedFiles(List<String> absolutePaths) {
        List<String> resultSet = new ArrayList();
        if (absolutePaths == null || absolutePaths.isEmpty()) {
            return resultSet;
        }
        long maxBytes = getMaxSizeBytes();
        for (Object absolutePath : absolutePaths) {
            if (isLargerFile(absolutePath.toString(), maxBytes)) {
                resultSet.add(absolutePath.toString());
            }
        }
        return resultSet;
    }

    /**
     * Works as multiset subtraction, since each excluded entry cancels one matching path: paths
     * [a, a, b] minus [a] gives [a, b]. The excluded list is copied so the caller's list is not
     * changed, but with no exclusions the input list itself is returned.
     */
    public static List<String> excludeItems(List<String> absolutePaths, List<String> excludedPaths) {
        List<String> aPaths = absolutePaths != null && !absolutePaths.isEmpty() ? absolutePaths : new ArrayList();
        List<String> resultSet;
        if (excludedPaths == null || excludedPaths.isEmpty()) {
            return aPaths;
        }
        resultSet = new ArrayList();
        List<Object> tSet = new ArrayList(excludedPaths);
        for (Object abPath : aPaths) {
            if (tSet.contains(abPath)) {
                tSet.remove(abPath);
            } else {
                resultSet.add(abPath.toString());
            }
        }
        return resultSet;
    }

    /**
     * Deletes the bin folder on every volume, then wipes the database records, so files and
     * records are both gone before the storage paths are refreshed.
     */
    public static void clearAll() {
        if (BrowseCategoryFragment.storageVolumes == null) {
            BrowseCategoryFragment.storageVolumes = SdCardUtils.listVolumes();
        }
        for (StorageVolume storageVolume : BrowseCategoryFragment.storageVolumes) {
            File file = new File(storageVolume.path + AppConstants.RECYCLE_BIN_PATH);
            if (file.exists()) {
                FileUtils.deleteFileTree(file);
            }
        }
        com.qihoo.explorer.database.RecycleHelper.getInstance();
        com.qihoo.explorer.database.RecycleHelper.clearAll();
        BrowseBaseFragment.refreshStoragePaths();
    }

    /**
     * Deletes the earliest recycled entries until the given number of bytes has been freed.
     */
    public static void freeSpace(long freeSpaceBytes) {
        // Each pass re-queries the earliest entries and flushes the queued deletions before
        // looping again. Entries that free nothing, for example when the file is already gone or
        // reports zero length, are still dropped; once no entries are left, the loop stops.
        while (freeSpaceBytes > NO_FREE) {
            com.qihoo.explorer.database.RecycleHelper recycleHelper = com.qihoo.explorer.database.RecycleHelper.getInstance();
            List<RecycleModel> earliest = com.qihoo.explorer.database.RecycleHelper.queryEarliest();
            if (earliest.isEmpty()) {
                break;
            }
            for (RecycleModel model : earliest) {
                File file = new File(model.getAbsoluteCodedPath());
                long freedSpace = NO_FREE;
                if (file.exists()) {
                    if (model.isDirectory()) {
                        // A directory is measured before it is deleted, because its size cannot be
                        // read once it is gone.
                        freedSpace = FileUtils.getFileTotalSize(file) + 0;
                        FileUtils.deleteDirectory(file);
                    } else {
                        freedSpace = model.length();
                        FileUtils.deleteFile(file);
                    }
                }
                // The coded name is queued even when the file was already missing, so its stale
                // record is removed as well.
                recycleHelper.addPath(model.getCodedName());
                freeSpaceBytes -= freedSpace;
                // Stops partway through a batch once the target is met: with 10 MB to free and
                // entries of 6 MB and 5 MB, the total drops to -1 MB, the flush runs, and the
                // while condition ends the loop.
                if (freeSpaceBytes <= NO_FREE) {
                    break;
                }
            }
            recycleHelper.flushPaths();
        }
    }

    /**
     * The .nomedia marker is only written when the folder is newly created; an existing folder is
     * left as it is.
     */
    private static void ensureRecycleDir(String pathOnDisk) {
        File file = new File(pathOnDisk, AppConstants.RECYCLE_BIN_PATH);
        if (!file.exists()) {
            file.mkdirs();
            String recyclePath = file.getAbsolutePath();
            try {
                new File(recyclePath, ".nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the value 1 counts as on; every other value is off.
     */
    public static boolean isFlagOn(int operationFlag) {
        return operationFlag == 1;
    }

    /**
     * Needs the source file to exist and be writable; the result is whether the rename to the
     * model's coded path worked.
     */
    private static boolean moveToBin(RecycleModel model) {
        boolean ret = false;
        File file = new File(model.getAbsolutePath());
        if (file.exists() && file.canWrite()) {
            ensureRecycleDir(model.getDisk());
            ret = FileUtils.renameFile(file, new File(model.getAbsoluteCodedPath()));
        }
        return ret;
    }

    /**
     * 删除文件
     * 删除文件移入回收站的逻辑在RecycleHelper类中的moveIntoBin方法里，我们调用该方法就能将文件放入回收站
     */
    private static boolean recycleFile(File file) {
        // Uses operation flag 0. The model that moveIntoBin queued is only saved to the database
        // when the move succeeds.
        if (moveIntoBin(SdCardUtils.findVolumeRoot(file.getAbsolutePath()), file, 0)) {
            com.qihoo.explorer.database.RecycleHelper.getInstance().flushModels();
            return true;
        }
        return false;
    }

    /**
     * 回收文件
     */
    private static boolean recycleFileAs(File file, int operationFlag) {
        // Same as recycleFile, except the caller's flag is stored in the model.
        if (moveIntoBin(SdCardUtils.findVolumeRoot(file.getAbsolutePath()), file, operationFlag)) {
            com.qihoo.explorer.database.RecycleHelper.getInstance().flushModels();
            return true;
        }
        return false;
    }

    /**
     * A file exactly at the limit does not count as larger, and directories never do.
     */
    private static boolean isLargerFile(String str, long bytesLimit) {
        File file = new File(str);
        if (file.isDirectory() || file.length() <= bytesLimit) {
            return false;
        }
        return true;
    }

    /**
     * Only queues the record with addModel; callers must call flushModels afterwards, as
     * recycleFile and recycleFileAs do. If the rename fails, nothing is queued.
     */
    public static boolean moveIntoBin(String pathOnDisk, File targetFile, int operationFlag) {
        boolean ret = false;
        if (targetFile.canWrite()) {
            ensureRecycleDir(pathOnDisk);
            RecycleModel model = new RecycleModel(pathOnDisk, targetFile, operationFlag);
            if (FileUtils.renameFile(targetFile, new File(model.getAbsoluteCodedPath()))) {
                com.qihoo.explorer.database.RecycleHelper.getInstance().addModel(model);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Any bin entry without a database record under its coded name is deleted here and counts as
     * zero, so measuring also removes orphans.
     */
    private static long sizeOfRecycled(File item) {
        long ret = 0;
        if (item.exists()) {
            com.qihoo.explorer.database.RecycleHelper.getInstance();
            if (!com.qihoo.explorer.database.RecycleHelper.existsByCname(item.getName())) {
                if (item.isDirectory()) {
                    FileUtils.deleteDirectory(item);
                } else {
                    FileUtils.deleteFile(item);
                }
            } else if (item.isDirectory()) {
                ret += FileUtils.getFileTotalSize(item);
            } else {
                ret += item.length();
            }
        }
        return ret;
    }

    /**
     * If the marker already exists, createNewFile just returns false and no error is reported.
     */
    private static void createNomediaFile(String folderPath) {
        try {
            new File(folderPath, ".nomedia").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports true as soon as one volume has a bin folder, even if that folder is empty.
     */
    public static boolean hasRecycleData() {
        if (BrowseCategoryFragment.storageVolumes == null) {
            BrowseCategoryFragment.storageVolumes = SdCardUtils.listVolumes();
        }
        for (StorageVolume storageVolume : BrowseCategoryFragment.storageVolumes) {
            if (new File(storageVolume.path + AppConstants.RECYCLE_BIN_PATH).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Measures every entry, including .nomedia and orphans, without deleting anything, unlike
     * getRecycleBinSize.
     */
    public static long getTotalSize() {
        if (BrowseCategoryFragment.storageVolumes == null) {
            BrowseCategoryFragment.storageVolumes = SdCardUtils.listVolumes();
        }
        long ret = 0;
        for (StorageVolume storageVolume : BrowseCategoryFragment.storageVolumes) {
            ret += sizeOfRecycleDir(storageVolume.path);
        }
        return ret;
    }

    private static long sizeOfRecycleDir(String rootDir) {
        long ret = 0;
        if (!TextUtils.isEmpty(rootDir) && new File(rootDir).exists()) {
            File root = new File(rootDir + AppConstants.RECYCLE_BIN_PATH);
            if (root.exists()) {
                // listFiles returns null on an I/O error, and that volume then adds zero.
                File[] files = root.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            ret += FileUtils.getFileTotalSize(file);
                        } else {
                            ret += file.length();
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Calls sizeOfRecycled for each entry, so orphan entries are deleted while the size is
     * totalled.
     */
    public static long getRecycleBinSize() {
        if (BrowseCategoryFragment.storageVolumes == null) {
            BrowseCategoryFragment.storageVolumes = SdCardUtils.listVolumes();
        }
        long ret = 0;
        for (StorageVolume storageVolume : BrowseCategoryFragment.storageVolumes) {
            ret += sizeOfNonMediaFiles(storageVolume.path);
        }
        BrowseBaseFragment.refreshStoragePaths();
        return ret;
    }

    private static long sizeOfNonMediaFiles(String rootDir) {
        long ret = 0;
        if (!TextUtils.isEmpty(rootDir) && new File(rootDir).exists()) {
            File root = new File(rootDir + AppConstants.RECYCLE_BIN_PATH);
            if (root.exists()) {
                File[] files = root.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // The marker file is skipped so that it is neither counted nor deleted as
                        // an orphan.
                        if (!".nomedia".equals(file.getName())) {
                            ret += sizeOfRecycled(file);
                        }
                    }
                }
            }
        }
        return ret;
    }

    public static int getMaxSizeMb() {
        CommonPreferences preferences = CommonPreferences.getInstance();
        // The limit is stored as a string with a default of 500; text that is not a number makes
        // Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(preferences.getString("recycle_bin_max_size", String.valueOf(500L))).intValue();
    }

    public static long getMaxSizeBytes() {
        // The product is computed as int before widening, so it is exact only up to 2047 MB.
        return (long) ((getMaxSizeMb() * 1024) * 1024);
    }

    /**
     * For a 600 MB bin with a 500 MB limit, cutSize is 104857600 bytes, which freeSpace then
     * removes starting with the earliest entries.
     */
    public static void trimToMaxSize() {
        long cutSize = getRecycleBinSize() - getMaxSizeBytes();
        if (cutSize > NO_FREE) {
            freeSpace(cutSize);
        }
    }

    private static boolean isDisabled() {
        return false;
    }

    public static boolean isRecycleEnabled() {
        CommonPreferences prefs = CommonPreferences.getInstance();
        // When the preference has never been set, the recycle bin counts as enabled.
        return prefs.getBoolean("is_use_recycle_bin", Boolean.valueOf(true));
    }
}
