/*
 * Stores file paths in a SQLite table, split into parent directory and file name, and finds them
 * by a substring of the name. Callers queue paths with add, which writes the queue in one
 * transaction once it reaches 300 entries; flush writes whatever is left. The static search,
 * clearAll and insertBatch all share one cached writable database and run inside the shared lock.
 * The helper itself is a lazily built singleton on the application context.
 */
package com.qihoo.explorer.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SearchCacheHelper extends SQLiteOpenHelper {
    protected static final String TAG = "SearchHelper";

    protected static final int DB_VERSION = 1;
    protected static final String CACHE_DB_NAME = "search_cache";
    protected static final String TABLE_NAME = "cache";
    protected static final String COLUMN_UPDATE_TIME = "last_update_time";
    /**
     * Queue length at which add writes the pending paths through insertBatch.
     */
    protected static final int BATCH_SIZE = 300;

    /**
     * Opened once by getWritableDb and then reused by every static query and write.
     */
    protected static SQLiteDatabase database = null;
    /**
     * Guards every statement run on the shared database.
     */
    protected static Object lock = new Object();
    private static SearchCacheHelper instance = null;

    /**
     * Paths queued by add. insertBatch clears this list only after a committed transaction, so a
     * batch that fails stays queued for the next write.
     */
    private List<String> pendingPaths = new ArrayList();

    private static String getDbName() {
        return "search_cache.db";
    }

    private static int getDbVersion() {
        return DB_VERSION;
    }

    private static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Created on the first call from the application context; later calls return the same helper.
     */
    public static SearchCacheHelper getInstance() {
        if (instance == null) {
            instance = new SearchCacheHelper(QihooApplication.getAppContext());
        }
        return instance;
    }

    private SearchCacheHelper(Context context) {
        super(context, getDbName(), null, getDbVersion());
    }

    private SearchCacheHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The first call opens the database through the singleton, which runs onCreate when the
     * database file is new.
     */
    private static SQLiteDatabase getWritableDb() {
        if (database == null) {
            database = getInstance().getWritableDatabase();
        }
        return database;
    }

    /**
     * Returns each full path (parent plus name) whose name contains the keyword, or an empty list
     * on error. The limit clause is added only when both arguments are usable: search("a", 20, 10)
     * appends " limit 20, 10" and returns rows 21 to 30, while searchAll passes -1, -1 to get
     * every row.
     */
    public static List<String> search(String keyword, int startPos, int limit) {
        List<String> result = new ArrayList();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getWritableDb();
                // Quotes are doubled and LIKE wildcards are escaped with '/'
                String sql = "select path, name from " + getTableName() +
                        " where " +
                        "LOWER(name) like '%" + keyword.replace("/", "//").replace("'", "''").replace
                        ("[", "/[").replace("]", "/]").replace("%", "/%").replace("&", "/&").replace
                        ("_", "/_").replace("(", "/(").replace(")", "/)") +
                        "%' escape '/'";
                if (startPos >= 0 && limit > 0) {
                    sql += (" limit " + startPos + ", " + limit);
                }
                cursor = db.rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int pathColumn = cursor.getColumnIndexOrThrow("path");
                    int nameColumn = cursor.getColumnIndexOrThrow("name");
                    while (!cursor.isAfterLast()) {
                        // Parents are stored with their trailing separator, so joining them with
                        // the name rebuilds the path.
                        result.add(cursor.getString(pathColumn) + cursor.getString(nameColumn));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                // Any failure is printed, and the rows read before it are still returned.
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Queues each path through add, over a copy of the list, then flushes so a final group shorter
     * than 300 is written too. A null or empty list does nothing.
     */
    private void addAll(List<String> paths) {
        if (paths == null || paths.size() <= 0) {
            return;
        }
        ArrayList<String> copy = new ArrayList<>(paths);
        Iterator<String> iter = copy.iterator();
        while (iter.hasNext()) {
            add(iter.next());
        }
        flush();
    }

    private static List<String> searchAll(String keyword) {
        return search(keyword, -1, -1);
    }

    /**
     * Deletes every row and then resets the autoincrement counter in sqlite_sequence, so new rows
     * start again at id 1.
     */
    public static void clearAll() {
        synchronized (SearchCacheHelper.lock) {
            SQLiteDatabase db = getWritableDb();
            try {
                db.execSQL("delete from " + getTableName());
                db.execSQL("update sqlite_sequence set seq=0 where name=?", new String[]{getTableName()});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits each path at its last separator, for example "/sdcard/a/b.txt" gives parent
     * "/sdcard/a/" and name "b.txt". A path with no separator gets an empty parent and keeps the
     * whole string as its name. All rows go in one transaction; ext1 is always written as an empty
     * string.
     */
    private static void insertBatch(List<String> items) {
        if (items.size() == 0) {
            return;
        }
        synchronized (lock) {
            SQLiteDatabase db = getWritableDb();
            try {
                db.beginTransaction();
                ArrayList<String> copy = new ArrayList<>(items);
                Iterator<String> iter = copy.iterator();
                while (iter.hasNext()) {
                    String path = iter.next();
                    int lastIdx = path.lastIndexOf(File.separator);
                    String parent = path.substring(0, lastIdx + 1);
                    String name = path.substring(lastIdx + 1, path.length());
                    db.execSQL("insert into " + getTableName() + " (path, name, ext1) values (?, ?, ?)", new String[]{parent, name, ""});
                }
                db.setTransactionSuccessful();
                // Clearing after setTransactionSuccessful means the caller's queue is emptied only
                // once the whole batch has been accepted.
                items.clear();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    // Commits if the transaction was marked successful and rolls it back
                    // otherwise.
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Null or empty paths are ignored. Each other path is queued, and a queue of 300 is written at
     * once.
     */
    public final void add(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        pendingPaths.add(path);
        if (pendingPaths.size() >= BATCH_SIZE) {
            insertBatch(pendingPaths);
        }
    }

    public final void flush() {
        insertBatch(pendingPaths);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // _id is an autoincrement key, which is why clearAll resets its counter in
        // sqlite_sequence.
        db.execSQL("create table if not exists " + getTableName() + " (_id integer primary key autoincrement, path varchar(255), name varchar(255), ext1 text);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
