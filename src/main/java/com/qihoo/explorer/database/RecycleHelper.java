/*
 * Keeps a SQLite record of deleted files in one table, buffering writes in memory and flushing
 * them in transactions. Callers go through the singleton: addModel queues rows to insert and
 * addPath queues cnames to delete. Each list is written out when it reaches MAX_PENDING entries,
 * or when flushModels or flushPaths is called. Static query methods read rows back into
 * RecycleModel objects. Every query and write method holds the shared lock and uses one cached
 * writable connection, while onCreate and onUpgrade define the table.
 */
package com.qihoo.explorer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.model.RecycleModel;

import java.util.ArrayList;
import java.util.List;

public final class RecycleHelper extends SQLiteOpenHelper {

    protected static final String RECYCLE_TAG = "RecycleHelper";
    protected static final int DB_VERSION = 2;
    protected static final String RECYCLE_NAME = "recycle";
    protected static final String TABLE_NAME = "deleted_files";
    /**
     * Shared threshold for both pending lists: queuing the 300th entry triggers a batch write. If
     * that write throws SQLException the entries stay queued, and every further add retries the
     * whole batch.
     */
    protected static final int MAX_PENDING = 300;
    /**
     * Single writable connection reused by every static method; getDatabase opens it on first use
     * and then returns the cached value.
     */
    protected static SQLiteDatabase database = null;
    /**
     * Serializes all reads and writes on the connection, including the batch transactions, so a
     * query never runs inside another thread's open transaction.
     */
    protected static Object lock = new Object();

    /**
     * Rows waiting to be inserted; insertModels empties this list only after its transaction
     * succeeds.
     */
    private List<RecycleModel> pendingModels = new ArrayList<RecycleModel>();
    /**
     * cnames waiting for deleteByCnames; like pendingModels, the list is cleared only after a
     * successful transaction.
     */
    private List<String> pendingPaths = new ArrayList<String>();
    private static RecycleHelper instance;

    /**
     * Creates the helper lazily with the application context; getDatabase calls this too, so the
     * first database access also builds the instance.
     */
    public static RecycleHelper getInstance()
    {
        if (instance == null) {
            instance = new RecycleHelper(QihooApplication.getAppContext());
        }
        return instance;
    }

    private RecycleHelper(Context context) {
        super(context, getDbName(), null, getDbVersion());
    }

    private RecycleHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Returns the most recently inserted row (highest _id) whose path and name both match exactly,
     * or null when nothing matches or the query fails.
     */
    public static RecycleModel findLatestByPathAndName(String path, String name) {
        RecycleModel model = null;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase database = getDatabase();
                cursor = database.rawQuery("select * from " + getTableName() + " where path=? and name=? order by _id desc limit 1", new String[] {
                        path, name
                });
                if (cursor != null && cursor.moveToFirst()) {
                    int diskIndex = cursor.getColumnIndexOrThrow("disk");
                    int pathIndex = cursor.getColumnIndexOrThrow("path");
                    int nameIndex = cursor.getColumnIndexOrThrow("name");
                    int sizeIndex = cursor.getColumnIndexOrThrow("size");
                    int fileTypeIndex = cursor.getColumnIndexOrThrow("file_type");
                    int deleteTimeIndex = cursor.getColumnIndexOrThrow("delete_time");
                    int lastModifiedTimeIndex = cursor.getColumnIndexOrThrow("last_modify_time");
                    int visibilityIndex = cursor.getColumnIndexOrThrow("visibility");
                    // With limit 1 this loop runs at most once, so model ends up holding the
                    // single newest row.
                    while (!cursor.isAfterLast()) {
                        // A stored file_type of 1 becomes true for the model's boolean argument;
                        // any other value becomes false.
                        model = new RecycleModel(
                                cursor.getString(diskIndex),
                                cursor.getString(pathIndex),
                                cursor.getString(nameIndex),
                                cursor.getLong(sizeIndex),
                                cursor.getLong(lastModifiedTimeIndex),
                                cursor.getInt(fileTypeIndex) == 1,
                                cursor.getLong(deleteTimeIndex),
                                cursor.getInt(visibilityIndex)
                                );
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                // Errors are only printed, so a failed lookup is indistinguishable from a missing
                // row: both return null.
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
        return model;
    }

    public static List<RecycleModel> queryVisible(int count) {
        return queryModels(count, "desc", "visibility=0");
    }

    /**
     * where and orderBy are inserted into the SQL text as given, and rows are always sorted by
     * delete_time. For example, queryVisible(20) builds "... where visibility=0 order by
     * delete_time desc limit 0, 20". The method returns an empty list on no rows or on any error.
     */
    private static List<RecycleModel> queryModels(int count, String orderBy, String where) {
        List<RecycleModel> models = new ArrayList<RecycleModel>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase database = getDatabase();
                String sql = "select disk, path, name, size, file_type, last_modify_time, delete_time, visibility from " + getTableName() +
                        " where " + where + " order by " + "delete_time" + " " + orderBy + " limit 0, " + count;
                cursor = database.rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int diskIndex = cursor.getColumnIndexOrThrow("disk");
                    int pathIndex = cursor.getColumnIndexOrThrow("path");
                    int nameIndex = cursor.getColumnIndexOrThrow("name");
                    int sizeIndex = cursor.getColumnIndexOrThrow("size");
                    int fileTypeIndex = cursor.getColumnIndexOrThrow("file_type");
                    int deleteTimeIndex = cursor.getColumnIndexOrThrow("delete_time");
                    int lastModifiedTimeIndex = cursor.getColumnIndexOrThrow("last_modify_time");
                    int visibilityIndex = cursor.getColumnIndexOrThrow("visibility");
                    while (!cursor.isAfterLast()) {
                        RecycleModel model = new RecycleModel(
                                cursor.getString(diskIndex),
                                cursor.getString(pathIndex),
                                cursor.getString(nameIndex),
                                cursor.getLong(sizeIndex),
                                cursor.getLong(lastModifiedTimeIndex),
                                cursor.getInt(fileTypeIndex) == 1,
                                cursor.getLong(deleteTimeIndex),
                                cursor.getInt(visibilityIndex)
                                );
                        models.add(model);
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
        return models;
    }

    /**
     * Returns the table's row count; stays 0 if the query fails.
     */
    private static int countAll() {
        int count = 0;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase database = getDatabase();
                String sql = "select count(*) as count from " + getTableName();
                cursor = database.rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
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
        return count;
    }

    /**
     * Inserts every queued model in one transaction and clears the passed list only after success.
     * On SQLException endTransaction rolls back, and the list keeps its entries for a later retry.
     * ext1 and ext2 are always written as empty strings.
     */
    private static void insertModels(final List<RecycleModel> models) {
        if (models.size() == 0) return;
        synchronized (lock) {
            SQLiteDatabase database = getDatabase();
            try {
                database.beginTransaction();
                for (int i = 0; i < models.size(); ++i) {
                    RecycleModel model = models.get(i);
                    database.execSQL(
                            "insert into " + getTableName() + " " +
                                    "(cname, disk, path, name, size, last_modify_time, file_type, delete_time, visibility, ext1, ext2) "
                                    + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                                    new Object[] {
                                        model.getCodedName(),
                                        model.getDisk(),
                                        model.getPath(),
                                        model.getName(),
                                        model.length(),
                                        model.lastModified(),
                                        model.getFileType(),
                                        model.getDeleteTime(),
                                        model.getVisibility(),
                                        "",
                                        ""
                                    });
                }
                database.setTransactionSuccessful();
                models.clear();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    // endTransaction commits only if setTransactionSuccessful was reached;
                    // otherwise the partial batch is rolled back.
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Copies the input first because addModel grows pendingModels and insertModels clears it.
     * Iterating the original would break if the caller passed that same buffer.
     */
    private void insertAll(List<RecycleModel> models) {
        if (models != null && models.size() > 0) {
            List<RecycleModel> list = new ArrayList<RecycleModel>(models);
            for (RecycleModel model : list) {
                addModel(model);
            }
            // Writes whatever remains below the MAX_PENDING threshold after the loop.
            flushModels();
        }
    }

    /**
     * Deletes rows for each queued cname in one transaction. The match uses LOWER on both sides,
     * so it ignores case, unlike the exact match in existsByCname.
     */
    private static void deleteByCnames(final List<String> cnames) {
        if (cnames.size() == 0) return;
        synchronized (lock) {
            SQLiteDatabase database = getDatabase();
            try {
                database.beginTransaction();
                for (int i = 0; i < cnames.size(); ++i) {
                    database.execSQL(
                            "delete from " + getTableName() + " where LOWER(" + "cname" + ")=LOWER(?)",
                            new Object[] { cnames.get(i) });
                }
                database.setTransactionSuccessful();
                cnames.clear();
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
     * Exact, case-sensitive match on cname; returns false when nothing matches or the query
     * throws.
     */
    public static boolean existsByCname(String cname) {
        boolean result = false;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase database = getDatabase();
                cursor = database.rawQuery("select * from " + getTableName() + " where cname=?", new String[] { cname });
                if (cursor.getCount() > 0) {
                    result = true;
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
        return result;
    }

    /**
     * Ten rows with the oldest delete_time, visible or not, since the where clause "1=1" matches
     * every row.
     */
    public static List<RecycleModel> queryEarliest() {
        return queryModels(10, "asc", "1=1");
    }

    public static void clearAll() {
        synchronized (lock) {
            SQLiteDatabase database = getDatabase();
            try {
                database.execSQL("delete from " + getTableName());
                // Resets the autoincrement counter so the next inserted row gets _id 1 again.
                database.execSQL("update sqlite_sequence set seq=0 where name=?", new String[] { getTableName() });
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private static String getDbName() {
        return RECYCLE_NAME + ".db";
    }

    private static int getDbVersion() {
        return DB_VERSION;
    }

    private static String getTableName() {
        return TABLE_NAME;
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
     * Creates the table on first open. visibility defaults to 0, the value queryVisible selects.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists " + getTableName() + " " +
                "(_id integer primary key autoincrement, cname varchar(255), disk varchar(255), path varchar(255), name varchar(255), " +
                "size integer, last_modify_time varchar(20), file_type integer, delete_time varchar(20), visibility integer default 0, ext1 text, ext2 text);"
                ;
        db.execSQL(sql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 to 2 is handled: the table is renamed, recreated and
        // refilled, and any other version pair leaves the schema unchanged.
        if (oldVersion == 1 && newVersion == 2) {
            {
                StringBuilder sb = new StringBuilder();
                // Drops a temp table left behind by an earlier interrupted attempt, so the rename
                // below cannot collide with it.
                sb.append("DROP TABLE IF EXISTS ").append("__temp__" + getTableName());
                db.execSQL(sb.toString());
                sb.setLength(0);
                sb.append("ALTER TABLE ").append(getTableName()).append(" RENAME TO ").append("__temp__" + getTableName());
                db.execSQL(sb.toString());
                db.execSQL("CREATE TABLE " + getTableName() + " " +
                    "(_id integer primary key autoincrement, cname varchar(255), disk varchar(255), path varchar(255), name varchar(255), " +
                    "size integer, last_modify_time varchar(20), file_type integer, delete_time varchar(20), visibility integer default 0, ext1 text, ext2 text);");
                sb.setLength(0);
                // Copies each old row with a null _id so new ids are assigned, sets visibility to
                // 0 and fills the two ext columns after it.
                sb.append("REPLACE INTO ").append(getTableName()).append(" ").
                    append("SELECT null, ").
                    append("cname, disk, path, name, size, last_modify_time, file_type, delete_time, 0, \"\", \"\"").
                    append(" FROM ").append("__temp__" + getTableName());
                db.execSQL(sb.toString());
                sb.setLength(0);
                sb.append("DROP TABLE IF EXISTS ").append("__temp__" + getTableName());
                db.execSQL(sb.toString());
            }
        }
    }

    /**
     * Null models are ignored; reaching MAX_PENDING queued models triggers an immediate batch
     * insert.
     */
    public final void addModel(RecycleModel model) {
        if (model != null) {
            pendingModels.add(model);
            if (pendingModels.size() >= MAX_PENDING) {
                insertModels(pendingModels);
            }
        }
    }

    /**
     * Queues a cname for deletion rather than inserting anything; deletion runs once MAX_PENDING
     * cnames are queued or flushPaths is called.
     */
    public final void addPath(String cname) {
        pendingPaths.add(cname);
        if (pendingPaths.size() >= MAX_PENDING) {
            deleteByCnames(pendingPaths);
        }
    }

    /**
     * Forces the queued inserts out regardless of count; an empty list returns at once inside
     * insertModels.
     */
    public final void flushModels() {
        insertModels(pendingModels);
    }

    public final void flushPaths() {
        deleteByCnames(pendingPaths);
    }

}
