/*
 * Keeps the latest file scan results in the table scan_last, as a singleton built on FileDbHelper
 * and using the inherited lock and getDatabase. Scanned items and paths are gathered in instance
 * lists and passed to the inherited insertItems and flushPaths at 300 entries or on an explicit
 * flush. Rows can be removed by path, ignoring case, or by category. A query lists the paths in a
 * category that the FileListManager table does not already hold for that category.
 */
package com.qihoo.explorer.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.model.ScanFileItem;
import com.qihoo.explorer.util.FileCategory2;

import java.util.ArrayList;
import java.util.List;

public final class ScanDbHelper extends FileDbHelper {

    private static ScanDbHelper instance = null;
    // 最近一次扫描结果所在的表
    public static String tableName = "scan_last";

    private List<ScanFileItem> pendingItems = new ArrayList<ScanFileItem>();
    private List<String> pendingPaths = new ArrayList<String>();

    private ScanDbHelper(Context context) {
        super(context);
    }

    /**
     * Removes every row whose path matches, ignoring case; failures are printed and otherwise
     * ignored.
     */
    private void deletePath(String path) {
        synchronized (lock) {
            String sql = "delete from " + tableName + " where LOWER(path)=LOWER(?)";
            try {
                getDatabase().execSQL(sql, new Object[]{path});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Supplies scan_last as the table name to the base class.
     */
    @Override
    protected String getTableName() {
        return tableName;
    }

    public static ScanDbHelper getInstance() {
        if (instance == null) {
            instance = new ScanDbHelper(QihooApplication.getAppContext());
        }
        return instance;
    }

    private static ScanDbHelper peekInstance() {
        return getInstance();
    }

    @Override
    public void addItem(ScanFileItem item) {
        // Hands the whole pending list to insertItems when it reaches 300 entries; unlike
        // HistoryDbHelper.addModel, null items are not filtered here.
        pendingItems.add(item);
        if (pendingItems.size() >= 300) {
            insertItems(pendingItems);
        }
    }

    @Override
    public void flush() {
        insertItems(pendingItems);
    }

    /**
     * Empty input returns before touching the database. All deletes share one transaction, so an
     * SQLException undoes all of them. The caller's list is not cleared.
     */
    public void deletePaths(List<String> paths) {
        if (paths.size() ==0) {
            return;
        }
        synchronized (lock) {
            SQLiteDatabase sqlDb = getDatabase();
            try {
                final String sql = "delete from " + tableName + " where LOWER(path)=LOWER(?)";
                sqlDb.beginTransaction();
                for (String path : paths) {
                    sqlDb.execSQL(sql, new Object[]{path});
                }
                sqlDb.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (sqlDb != null) {
                    sqlDb.endTransaction();
                }
            }
        }
    }

    public void addPendingPath(String item) {
        pendingPaths.add(item);
        if (pendingPaths.size() >= 300) {
            flushPaths(pendingPaths);
        }
    }

    public void flushPendingPaths() {
        flushPaths(pendingPaths);
    }

    public void deleteByCategory(FileCategory2 c) {
        synchronized (lock) {
            // The category's string form is placed between quotes in the SQL; any exception is
            // swallowed without being printed.
            String sql = "delete from " + tableName + " where category='" + c + "'";
            try {
                getDatabase().execSQL(sql);
            } catch (Exception e) {
            }
        }
    }
  
    /**
     * 获取指定category的文件路径，但排除FileListManager表中同一category下已有的路径
     */
    public List<String> queryPathsByCategory(FileCategory2 c) {
        List<String> ret = new ArrayList<String>();
        Cursor cursor = null;
        synchronized (lock) {
            try {
                // Both tables are compared on LOWER(path), so a path that differs from a
                // FileListManager entry only in case counts as already present.
                String sql = "select path from " + tableName
                        + " where category='" + c + "'"
                        + " and LOWER(path) not in (select LOWER(path) from " + FileListManager.tableName + " where category='" + c + "')";
                cursor = getDatabase().rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int colPath = cursor.getColumnIndexOrThrow("path");
                    while (!cursor.isAfterLast()) {
                        ret.add(cursor.getString(colPath));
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
            return ret;
        }
    }

    @Override
    public FileDbHelper getBaseInstance() {
        return getInstance();
    }
}
