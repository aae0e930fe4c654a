/*
 * Keeps the scan_last table, which records the files found by an earlier media scan, and compares
 * it with the scan_new table that ScanNewDatabase keeps. Found files and removed paths are first
 * gathered in memory and then passed in batches of 300 to the inherited saveFiles and deleteFiles.
 * notifyChanged and defaultDbVersion pass on whatever is still gathered, so they belong at the end
 * of a scan. Each database step holds the inherited lock, goes through getDatabase, and prints any
 * exception it catches instead of rethrowing it.
 */
package com.qihoo.explorer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.model.ScanFileItem;

import java.util.ArrayList;
import java.util.List;

public final class ScanLastDatabase extends BaseScanHelper {
    /**
     * Created on the first defaultDbName call and reused after that; getDefault and getDbHelper
     * return the same object.
     */
    private static ScanLastDatabase INSTANCE = null;
    public static String LAST_TABLE = "scan_last";
    /**
     * Files reported by onFileFound since the last saveFiles call.
     */
    private List<ScanFileItem> items = new ArrayList<ScanFileItem>();
    /**
     * Paths collected by deleteByPath for the next deleteFiles call.
     */
    private List<String> paths = new ArrayList<String>();

    private ScanLastDatabase(Context ctx) {
        super(ctx);
    }

    public void deletePath(String path) {
        synchronized (lock) {
            // LOWER on both sides makes the match ignore case, so "/sdcard/A.JPG" removes a row
            // stored as "/sdcard/a.jpg".
            String sql = "delete from " + LAST_TABLE + " where LOWER(path)=LOWER(?)";
            try {
                getDatabase().execSQL(sql, new Object[] { path });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onFileFound(ScanFileItem file) {
        items.add(file);
        // Once 300 items are queued, the list is passed to saveFiles so a large scan is not held
        // in memory until notifyChanged.
        if (items.size() >= 300) {
            saveFiles(items);
        }
    }

    public static ScanLastDatabase defaultDbName() {
        if (INSTANCE == null) {
            INSTANCE = new ScanLastDatabase(QihooApplication.getAppContext());
        }
        return INSTANCE;
    }

    /**
     * 保存扫描结果到lastDB
     */
    @Override
    public final void notifyChanged() {
        saveFiles(items);
    }

    private static ScanLastDatabase getDefault() {
        return defaultDbName();
    }

    @Override
    public final BaseScanHelper getDbHelper() {
        return defaultDbName();
    }

    /**
     * 删除已经删除的文件
     */
    public final void deletePaths(List<String> paths) {
        // An empty list returns before the lock is taken and before a transaction is opened.
        if (paths.size() == 0) {
            return;
        }

        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            try {
                String sql = "delete from " + LAST_TABLE + " where LOWER(path)=LOWER(?)";
                // Putting every delete in one transaction makes the batch commit as a whole; if an
                // SQLException is thrown, setTransactionSuccessful is skipped and endTransaction
                // rolls the batch back.
                db.beginTransaction();

                for (String p : paths) {
                    db.execSQL(sql, new Object[] { p });
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * 删除分类下的数据
     */
    public final void deleteByCategory(FileCategory2 category) {
        synchronized (lock) {
            // The category's toString value is written directly into the SQL text as a quoted
            // literal.
            String sql = "delete from " + LAST_TABLE + " where category='"
                    + category + "'";
            try {
                getDatabase().execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回删除的文件
     */
    public final List<String> queryPathsByCategory(FileCategory2 category) {
        List<String> filters = new ArrayList<String>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                // Returns the paths stored here for the category that have no row in scan_new for
                // the same category, compared without case. For example, last holds /a.jpg and
                // /B.jpg and new holds /b.jpg, so only /a.jpg comes back. An exception leaves the
                // list with the rows read up to that point.
                cursor = getDatabase()
                        .rawQuery("select path from "
                                        + LAST_TABLE
                                        + " where category='"
                                        + category
                                        + "' and LOWER(path) not in (select LOWER(path) from "
                                        + ScanNewDatabase.NEW_TABLE
                                        + " where category='" + category + "')",
                                null);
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

    @Override
    protected final String getTableName() {
        return LAST_TABLE;
    }

    public final void deleteByPath(String path) {
        paths.add(path);
        // Same 300-entry threshold as onFileFound; defaultDbVersion passes on the rest.
        if (paths.size() >= 300) {
            deleteFiles(paths);
        }
    }

    public final void defaultDbVersion() {
        deleteFiles(paths);
    }
}
