/*
 * Keeps a SQLite table of file paths so that files can be found by name. Paths are buffered in
 * memory by addPath and written in one transaction when MAX_PENDING of them collect or when flush
 * is called; each path is stored split into its directory and its file name. A search matches the
 * lowercased stored name against a LIKE pattern and joins directory and name back into full paths,
 * with optional paging. All database work goes through one lazily opened static handle and runs
 * under one static lock.
 */
package com.qihoo.explorer.cloud2;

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

    protected static final String TAG = "SearchHelper";
    protected final static int DB_VERSION = 1;
    protected static final String CACHE_DB_NAME = "search_cache";

    protected static final String TABLE_NAME = "cache";
    protected static final String COLUMN_LAST_UPDATE = "last_update_time";
    /**
     * Number of buffered paths at which addPath writes the buffer out without waiting for flush.
     */
    protected static final int MAX_PENDING = 300;

    /**
     * Opened on first use by getDatabase and then reused by every static database method.
     */
    protected static SQLiteDatabase sDatabase = null;
    /**
     * Held around each clear, batch insert and search, so these run one at a time.
     */
    protected static Object sLock = new Object();

    private static SearchCacheHelper sInstance = null;
    /**
     * Paths waiting to be written; they are removed only after a batch commits.
     */
    private List<String> pendingPaths = new ArrayList<String>();

    private SearchCacheHelper(Context context) {
        super(context, getDatabaseName(), null, getDatabaseVersion());
    }

    private SearchCacheHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Each row keeps a directory in path and a file name in name; insertBatch always writes
        // ext1 as an empty string.
        db.execSQL("create table if not exists " + getTableName() + " (_id"
                + " integer primary key autoincrement, path varchar(255), name"
                + " varchar(255), ext1 text);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion,
                                int newVersion) {
    }

    /**
     * Created on the first call from the application context and returned unchanged on every later
     * call.
     */
    public static SearchCacheHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SearchCacheHelper(QihooApplication.getAppContext());
        }
        return sInstance;
    }

    /**
     * The first call opens the writable database through the singleton, which runs onCreate when
     * the database file is new.
     */
    private static SQLiteDatabase getDatabase() {
        if (sDatabase == null) {
            SearchCacheHelper helper = SearchCacheHelper.getInstance();
            sDatabase = helper.getWritableDatabase();
        }
        return sDatabase;
    }

    private static String getDatabaseName() {
        return CACHE_DB_NAME + ".db";
    }

    private static int getDatabaseVersion() {
        return DB_VERSION;
    }

    private static String getTableName() {
        return TABLE_NAME;
    }

    public static void clearCache() {
        synchronized (sLock) {
            SQLiteDatabase db = getDatabase();
            try {
                db.execSQL("delete from " + getTableName());
                // Resets the autoincrement counter in sqlite_sequence so that new rows start again
                // at _id 1.
                db.execSQL("update sqlite_sequence set seq=0 where name=?",
                        new String[] { TABLE_NAME });
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null and empty paths are dropped; once the buffer reaches MAX_PENDING, the whole buffer is
     * written at once.
     */
    public final void addPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            pendingPaths.add(path);
            if (pendingPaths.size() >= MAX_PENDING) {
                insertBatch(pendingPaths);
            }
        }
    }

    /**
     * Adds a copy of the list one path at a time, then flushes whatever is left below the batch
     * size.
     */
    private void addPaths(List<String> paths) {
        if (paths != null && paths.size() > 0) {
            List<String> pathsCopy = new ArrayList<String>(paths);
            for (String p : pathsCopy) {
                addPath(p);
            }
            flush();
        }
    }

    /**
     * Writes every path in one transaction; on success the given list is cleared, while on
     * SQLException the transaction rolls back and the list keeps its entries for the next flush.
     */
    private static void insertBatch(List<String> paths) {
        if (paths.size() == 0)
            return;
        synchronized (sLock) {
            SQLiteDatabase database = getDatabase();
            try {
                database.beginTransaction();
                List<String> boxPaths = new ArrayList<String>(paths);
                for (String path : boxPaths) {
                    // split into directory (with trailing separator) and file name
                    int pos = path.lastIndexOf(File.separator) + 1;
                    // For "/sdcard/a/b.txt" the last separator is at index 9, so pos is 10, giving
                    // path "/sdcard/a/" and name "b.txt"; with no separator, pos is 0 and the
                    // whole string becomes the name.
                    String pathStr = path.substring(0, pos);
                    String nameStr = path.substring(pos, path.length());
                    database.execSQL("insert into " + getTableName()
                            + " (path, name, ext1)"
                            + " values (?, ?, ?)",
                            new String[] { pathStr, nameStr, "" });
                }
                database.setTransactionSuccessful();
                paths.clear();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (database != null)
                    database.endTransaction();
            }
        }
    }

    public final void flush() {
        insertBatch(pendingPaths);
    }

    /**
     * Passing -1 for both arguments makes searchPathsLimited leave out the limit clause.
     */
    private static List<String> searchPaths(String query) {
        return searchPathsLimited(query, -1, -1);
    }

    /**
     * Returns the full paths whose lowercased name contains the query, or an empty list when
     * nothing matches or an exception is thrown.
     */
    public static List<String> searchPathsLimited(String query, int pageNumber,
                                                  int linesPerPage) {
        List<String> paths = new ArrayList<String>();
        Cursor cursor = null;
        synchronized (sLock) {
            try {
                SQLiteDatabase database = getDatabase();
                // escape quotes and LIKE wildcards, using '/' as the escape character
                query = query.replace("/", "//").replace("'", "''")
                        .replace("[", "/[").replace("]", "/]")
                        .replace("%", "/%").replace("&", "/&")
                        .replace("_", "/_").replace("(", "/(")
                        .replace(")", "/)");
                // The escaped query goes into the statement text itself, between % wildcards, so
                // it can match anywhere in the name.
                StringBuilder sb = new StringBuilder("select path, name").append(
                        " from ").append(getTableName()).append(
                        " where LOWER(name) like '%").append(query).append(
                        "%' ").append("escape '/'");
                String sql = sb.toString();
                // Paging applies only when both values are set; page 2 with 50 lines gives offset
                // 100, and "limit 100, 50" returns rows 101 to 150.
                if (pageNumber >= 0 && linesPerPage > 0) {
                    int offset = pageNumber * linesPerPage;
                    sb = new StringBuilder(sql).append(" limit ").append(
                            offset).append(", ").append(linesPerPage);
                    sql = sb.toString();
                }
                cursor = database.rawQuery(sql, null);
                if (cursor == null || !cursor.moveToFirst())
                    return paths;
                int pathIndex = cursor.getColumnIndexOrThrow("path");
                int nameIndex = cursor.getColumnIndexOrThrow("name");
                while (!cursor.isAfterLast()) {
                    // The stored directory keeps its trailing separator, so joining it with the
                    // name rebuilds the path as it was added.
                    paths.add(cursor.getString(pathIndex) + cursor.getString(nameIndex));
                    cursor.moveToNext();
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
