/*
 * Maintains a SQLite cache of file paths for name search, storing each path split into a directory
 * part and a file name. Paths enter through the singleton's addPath, which buffers them and writes
 * a batch in one transaction once MAX_PENDING paths are queued or flushPaths is called.
 * searchPaths matches a keyword anywhere in the stored name and rebuilds full paths from the two
 * columns. As in RecycleHelper, every query and write holds the static lock and reuses one lazily
 * opened writable connection.
 */
package com.qihoo.explorer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SearchCacheHelper extends SQLiteOpenHelper {

    protected static final String SEARCH_TAG = "SearchHelper";
    protected static final int DB_VERSION = 1;
    protected static final String SEARCH_CACHE_NAME = "search_cache";
    protected static final String TABLE_NAME = "cache";
    protected static final String LAST_UPDATE_COLUMN = "last_update_time";
    protected static final int MAX_PENDING = 300;
    protected static SQLiteDatabase database = null;
    protected static Object lock = new Object();

    private List<String> pendingPaths = new ArrayList<String>();
    private static SearchCacheHelper instance;

    public static SearchCacheHelper getInstance()
    {
        if (instance == null) {
            instance = new SearchCacheHelper(QihooApplication.getAppContext());
        }
        return instance;
    }

    private SearchCacheHelper(Context context) {
        super(context, getDbName(), null, getDbVersion());
    }

    private SearchCacheHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists " + getTableName() + " " +
                "(_id integer primary key autoincrement, path varchar(255), name varchar(255), ext1 text);"
                ;
        db.execSQL(sql);
    }

    /**
     * Empty: DB_VERSION is 1, so no migration step is defined.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns directory plus name for each row whose lowercased name contains the keyword, or an
     * empty list on error. '/' is doubled before the other replacements, so the escape slashes
     * added later are not doubled themselves. For example, "a_b" becomes the pattern '%a/_b%',
     * where _ matches only an underscore.
     */
    public static List<String> searchPaths(String keyword, int start, int count) {
        List<String> paths = new ArrayList<String>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase database = getDatabase();
                // the keyword is escaped with '/' so LIKE wildcards and quotes match literally
                String sql = "select path, name from " + getTableName() +
                        " where LOWER(name) like '%" +
                        keyword.replace("/", "//").replace("'", "''").
                        replace("[", "/[").replace("]", "/]").
                        replace("%", "/%").replace("&", "/&").replace("_", "/_").
                        replace("(", "/(").replace(")", "/)") +
                        "%' escape '/'";
                // A negative start or non-positive count means no limit clause, so every match is
                // returned.
                if (start >= 0 && count > 0) {
                    sql += " limit " + start + ", " + count;
                }
                cursor = database.rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int pathIndex = cursor.getColumnIndexOrThrow("path");
                    int nameIndex = cursor.getColumnIndexOrThrow("name");
                    while (!cursor.isAfterLast()) {
                        // Rebuilds the full path; the stored directory part keeps its trailing
                        // separator, so no separator is added here.
                        String pathName = "";
                        pathName += cursor.getString(pathIndex);
                        pathName += cursor.getString(nameIndex);
                        paths.add(pathName);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception closeException) {
                        closeException.printStackTrace();
                    }
                }
            }
        }
        return paths;
    }

    /**
     * Passes -1, -1 so searchPaths applies no limit clause.
     */
    private static List<String> searchAllPaths(String keyword) {
        return searchPaths(keyword, -1, -1);
    }

    /**
     * Copies the input because addPath grows pendingPaths and insertBatch clears it, which would
     * break iteration if that buffer were passed in.
     */
    private void insertAll(List<String> paths) {
        if (paths != null && paths.size() > 0) {
            List<String> list = new ArrayList<String>(paths);
            for (String path : list) {
                addPath(path);
            }
            flushPaths();
        }
    }

    /**
     * Inserts all queued paths in one transaction, iterating a copy and clearing the caller's list
     * only after success. On SQLException the batch rolls back and stays queued for a retry.
     */
    private static void insertBatch(final List<String> paths) {
        if (paths.size() == 0) return;
        synchronized (lock) {
            SQLiteDatabase database = getDatabase();
            try {
                database.beginTransaction();
                List<String> list = new ArrayList<String>(paths);
                for (String s : list) {
                    // Splits after the last separator. For example, "/sdcard/a/b.txt" gives index
                    // 10, path "/sdcard/a/" and name "b.txt". A string with no separator gives
                    // index 0, an empty path and the whole string as name.
                    int index = s.lastIndexOf(File.separator) + 1;
                    database.execSQL(
                            "insert into " + getTableName() + " " +
                                    "(path, name, ext1) "
                                    + "values (?, ?, ?)",
                                    new String[] {
                                        s.substring(0, index),
                                        s.substring(index, s.length()),
                                        "",
                                    });
                }
                database.setTransactionSuccessful();
                paths.clear();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Removes all rows and resets the autoincrement counter so new rows start again at _id 1.
     */
    public static void clearAll() {
        synchronized (lock) {
            SQLiteDatabase database = getDatabase();
            try {
                database.execSQL("delete from " + getTableName());
                database.execSQL("update sqlite_sequence set seq=0 where name=?", new String[] { getTableName() });
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private static String getDbName() {
        return SearchCacheHelper.SEARCH_CACHE_NAME + ".db";
    }

    private static int getDbVersion() {
        return SearchCacheHelper.DB_VERSION;
    }

    private static String getTableName() {
        return SearchCacheHelper.TABLE_NAME;
    }

    /**
     * Caches the connection in the static field; all shown callers invoke it inside synchronized
     * (lock).
     */
    private static SQLiteDatabase getDatabase() {
        if (database == null) {
            database = getInstance().getWritableDatabase();
        }
        return database;
    }

    /**
     * Ignores null or empty paths; reaching MAX_PENDING queued paths triggers an immediate batch
     * insert.
     */
    public final void addPath(String path) {
        if (TextUtils.isEmpty(path)) return;
        pendingPaths.add(path);
        if (pendingPaths.size() >= MAX_PENDING) {
            insertBatch(pendingPaths);
        }
    }

    /**
     * Writes the remaining queued paths; an empty list returns at once inside insertBatch.
     */
    public final void flushPaths() {
        insertBatch(pendingPaths);
    }

}
