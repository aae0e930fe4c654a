/*
 * Fills and queries the scan_new table with the files found by the current media scan. scanImages,
 * scanAudio and scanVideo read the system MediaStore, turn each row into a ScanFileItem and pass
 * it to onFileFound. onFileFound queues items and hands them to the inherited saveFiles in batches
 * of 300, and notifyChanged hands over the rest when a scan finishes. Album paths and removed
 * paths are batched the same way and flushed through flushAlbums and defaultDbVersion. The queries
 * take scan_new minus ScanLastDatabase's scan_last table per category, so the result depends on
 * both tables having been filled by the same kind of scan.
 */
package com.qihoo.explorer.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.model.ScanFileItem;

import java.util.ArrayList;
import java.util.List;

public final class ScanNewDatabase extends BaseScanHelper {
    private static ScanNewDatabase INSTANCE = null;
    public static String NEW_TABLE = "scan_new";
    /**
     * Items reported by onFileFound, waiting for saveFiles.
     */
    private List<ScanFileItem> items = new ArrayList<ScanFileItem>();
    private List<String> paths = new ArrayList<String>();
    /**
     * albumPaths and albumNames are parallel lists: the entry at each index of one belongs with
     * the entry at the same index of the other, so addAlbum appends to both together.
     */
    private List<String> albumPaths = new ArrayList<String>();
    private List<String> albumNames = new ArrayList<String>();
    
    private ScanNewDatabase(Context ctx) {
        super(ctx);
    }

    @Override
    public final void onFileFound(ScanFileItem file) {
        items.add(file);
        // When the queue reaches 300 entries it is passed to saveFiles during the scan;
        // notifyChanged passes on what is left when the scan ends.
        if (items.size() >= 300) {
            saveFiles(items);
        }
    }

    public static ScanNewDatabase defaultDbName() {
        if (INSTANCE == null) {
            INSTANCE = new ScanNewDatabase(QihooApplication.getAppContext());
        }
        return INSTANCE;
    }

    /**
     * 保存扫描结果到newDB
     */
    @Override
    public final void notifyChanged() {
        saveFiles(items);
    }

    /**
     * 返回变更的文件（NewDB - LastDB）
     */
    public final List<String> queryPathsByCategory(FileCategory2 category) {
        // Returns paths in scan_new for the category that have no case-insensitive match in
        // scan_last for that category, so they are new since the last scan. For example, new holds
        // /x.mp3 and /Y.mp3 and last holds /y.mp3, so only /x.mp3 is returned. The category goes
        // in as a bound argument through String.valueOf.
        List<String> filters = new ArrayList<String>();
        if (category == null) return filters;

        synchronized (lock) {
            Cursor cursor = null;
            try {
                cursor = getDatabase()
                        .rawQuery("select path from "
                                        + NEW_TABLE
                                        + " where category=? and LOWER(path) not in"
                                        + " (select LOWER(path) from "
                                        + ScanLastDatabase.LAST_TABLE
                                        + " where category=?)",
                                new String[] {
                                        String.valueOf(category),
                                        String.valueOf(category) });
                if (cursor != null && cursor.moveToFirst()) {
                    int path_id = cursor.getColumnIndexOrThrow("path");
                    while (!cursor.isAfterLast()) {
                        String p = cursor.getString(path_id);
                        filters.add(p);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return filters;
    }

    public final void scanImages(boolean limitSize, boolean hasHidden) {
        // With limitSize the filter becomes "_size>20480 and _data!=''", so only images larger
        // than 20480 bytes with a non-empty path are kept; without it only the non-empty path test
        // applies. Rows come back sorted by bucket display name.
        String where = limitSize ? "_size>20480 and " : "";
        where += MediaStore.Images.Media.DATA + "!=''";
        ContentResolver resolver = QihooApplication.getAppContext().getContentResolver();
        String order = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.SIZE}, where, null, order);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int path_id = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int size_id = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
                int album_id = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                while (!cursor.isAfterLast()) {
                    String path = cursor.getString(path_id);
                    if (!hasHidden) {
                        // 跳过路径里包含".xxx"的文件
                        if (path.contains("/.")) {
                            cursor.moveToNext();
                            continue;
                        }
                    }
                    // The bucket display name is stored as the item's album, and the category is
                    // fixed to IMAGE for every row.
                    ScanFileItem scanItem = new ScanFileItem(cursor.getLong(size_id), path, FileCategory2.IMAGE, cursor.getString(album_id));
                    onFileFound(scanItem);
                    cursor.moveToNext();
                }
            }
            // cursor is already known to be non-null here; the cursor is closed before notifyChanged
            // writes the last batch.
            if (cursor != null) {
                cursor.close();
            }
            // notifyChanged runs only when the query returned a cursor; a null cursor skips the
            // flush, so items queued earlier stay in the list.
            notifyChanged();
        }
    }

    @Override
    public final BaseScanHelper getDbHelper() {
        return defaultDbName();
    }

    private static ScanNewDatabase getDefault() {
        return defaultDbName();
    }

    public final void scanAudio(boolean limitSize, boolean deepSearch) {
        // Audio uses a larger size floor than images: with limitSize, only files larger than 51200
        // bytes are kept. Results are ordered by TITLE_KEY.
        String where = limitSize ? "_size>51200 and " : "";
        where += MediaStore.Audio.Media.DATA + "!=''";
        ContentResolver resolver = QihooApplication.getAppContext().getContentResolver();
        String order = MediaStore.Audio.Media.TITLE_KEY;
        Cursor cursor = resolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.SIZE }, where, null, order);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int path_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
                int size_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE);
                int album_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
                while (!cursor.isAfterLast()) {
                    String path = cursor.getString(path_id);
                    // The deepSearch flag controls the same hidden-path test that hasHidden
                    // controls in scanImages: when it is false, paths containing "/." are skipped.
                    if (!deepSearch) {
                        // 跳过路径里包含".xxx"的文件
                        if (path.contains("/.")) {
                            cursor.moveToNext();
                            continue;
                        }
                    }
                    // The track's ALBUM column becomes the item's album, and the category is
                    // AUDIO.
                    ScanFileItem scanItem = new ScanFileItem(cursor.getLong(size_id), path, FileCategory2.AUDIO, cursor.getString(album_id));
                    onFileFound(scanItem);
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            // Passes on the items still queued after the loop, as in scanImages.
            notifyChanged();
        }
    }

    @Override
    protected final String getTableName() {
        return NEW_TABLE;
    }

    public final void scanVideo(boolean limitSize, boolean deepSearch) {
        // The same 51200-byte floor as scanAudio. The filter and the order are built from the
        // MediaStore.Audio.Media column constants but applied to the video content URI.
        String where = limitSize ? "_size>51200 and " : "";
        where += MediaStore.Audio.Media.DATA + "!=''";
        ContentResolver resolver = QihooApplication.getAppContext().getContentResolver();
        String order = MediaStore.Audio.Media.TITLE;
        Cursor cursor = resolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                      MediaStore.Video.Media.DATA,
                      MediaStore.Video.Media.ALBUM,
                      MediaStore.Video.Media.SIZE }, where, null, order);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int path_id = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                int size_id = cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
                int album_id = cursor.getColumnIndex(MediaStore.Video.VideoColumns.ALBUM);
                while (!cursor.isAfterLast()) {
                    String path = cursor.getString(path_id);
                    if (!deepSearch) {
                        // 跳过路径里包含".xxx"的文件
                        if (path.contains("/.")) {
                            cursor.moveToNext();
                            continue;
                        }
                    }
                    // The video's ALBUM column is stored as its album, and the category is VIDEO.
                    ScanFileItem scanItem = new ScanFileItem(cursor.getLong(size_id), path, FileCategory2.VIDEO, cursor.getString(album_id));
                    onFileFound(scanItem);
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            notifyChanged();
        }
    }

    public final void deleteByPath(String path) {
        // Paths queue up until 300 are held and are then passed to deleteFiles; defaultDbVersion
        // passes on the rest.
        paths.add(path);
        if (paths.size() >= 300) {
            deleteFiles(paths);
        }
    }

    public final void defaultDbVersion() {
        deleteFiles(paths);
    }

    public final void addAlbum(String albumPath, String name) {
        albumPaths.add(albumPath);
        albumNames.add(name);
        // The test is greater than 300, not greater than or equal as elsewhere, so the flush
        // happens when the 301st album is added.
        if (albumPaths.size() > 300) {
            updatePaths(albumPaths, albumNames);
        }
    }

    public final void flushAlbums() {
        // Flushes any albums still queued by addAlbum; call it once the album pass is done.
        updatePaths(albumPaths, albumNames);
    }

    public final List<String> queryAlbumPaths() {
        List<String> paths = new ArrayList<String>();
        // Only the first entry of AppConstants.CATEGORY_TYPES is queried.
        FileCategory2 category = AppConstants.CATEGORY_TYPES[0];
        synchronized (lock) {
            Cursor cursor = null;
            try {
                // Selects each distinct album_path once, from rows of that category with a
                // non-empty album whose path is not in scan_last for the same category, compared
                // without case. Ten new photos in one folder therefore give a single album_path.
                cursor = getDatabase()
                        .rawQuery("select distinct(album_path) from "
                                        + NEW_TABLE
                                        + " where category=? and album!='' and LOWER(path) not in"
                                        + " (select LOWER(path) from "
                                        + ScanLastDatabase.LAST_TABLE
                                        + " where category=?)",
                                new String[] {
                                        String.valueOf(category),
                                        String.valueOf(category)
                                });
                if (cursor != null && cursor.moveToFirst()) {
                    int pathIdx = cursor.getColumnIndexOrThrow("album_path");
                    while (!cursor.isAfterLast()) {
                        paths.add(cursor.getString(pathIdx));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return paths;
    }
}
