/*
 * Keeps a history of files in the table history_files of its own SQLite database, history.db.
 * Writers add models or cname strings to two instance lists, which are written in one transaction
 * each time a list reaches 300 entries or a flush method is called. Readers use static query
 * methods. Every database call in the class takes the shared static lock and uses one writable
 * database, which is opened from the singleton the first time it is needed and then cached.
 */
package com.qihoo.explorer.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.model.HistoryModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 历史记录信息(History)存放在单独的数据库 history.db 中
 */
public final class HistoryDbHelper extends SQLiteOpenHelper {

    protected static final String logTag = "HistoryHelper";
    protected static final int dbVersion = 1;
    protected static final String tableHistory = "history";
    protected static final String tableHistoryFiles = "history_files";
    /**
     * Batch threshold for both pending lists: the 300th add to either list triggers a
     * transactional write of the whole list.
     */
    protected static final int maxBatchSize = 300;
    /**
     * Cached writable handle filled by getDatabase on first use and reused after that, so the
     * helper opens the database only once.
     */
    protected static SQLiteDatabase writableDb = null;
    /**
     * Single monitor taken by every query and write in this class, so batches and reads on the
     * shared handle never interleave.
     */
    protected static Object lock = new Object();

    private static HistoryDbHelper instance = null;
    /**
     * Models waiting to be inserted; insertModels empties this list only after its transaction
     * succeeds.
     */
    private List<HistoryModel> pendingModels = new ArrayList<HistoryModel>();
    /**
     * cname values waiting to be deleted; deleteCnames empties this list only after its
     * transaction succeeds.
     */
    private List<String> pendingPaths = new ArrayList<String>();

    private HistoryDbHelper(Context context) {
        super(context, "history.db", null, dbVersion);
    }

    private HistoryDbHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Creates the helper lazily with the application context, so the first call must come after
     * that context is available.
     */
    public static HistoryDbHelper getInstance() {
        if (instance == null) {
            instance = new HistoryDbHelper(QihooApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Returns the newest row for an exact path and name, or null if no row matches or the query
     * throws. Because of "order by _id desc limit 1", the loop sees at most one row. Unlike the
     * insert path, this comparison is case-sensitive.
     */
    private static HistoryModel queryFile(String path, String name) {
        HistoryModel item = null;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                cursor = getDatabase().rawQuery("select * from " + tableHistoryFiles + " where path=? and name=? order by _id desc limit 1",
                        new String[]{path, name});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int colDisk = cursor.getColumnIndexOrThrow("disk");
                        int colPath = cursor.getColumnIndexOrThrow("path");
                        int colName = cursor.getColumnIndexOrThrow("name");
                        int colSize = cursor.getColumnIndexOrThrow("size");
                        int colFileType = cursor.getColumnIndexOrThrow("file_type");
                        int colLastOpenedTime = cursor.getColumnIndexOrThrow("last_opened_time");
                        int colLastModifyTime = cursor.getColumnIndexOrThrow("last_modify_time");
                        int colVisibility = cursor.getColumnIndexOrThrow("visibility");
                        while (!cursor.isAfterLast()) {

                            item = new HistoryModel(
                                    cursor.getString(colDisk),
                                    cursor.getString(colPath),
                                    cursor.getString(colName),
                                    cursor.getLong(colSize),
                                    cursor.getLong(colLastModifyTime),
                                    cursor.getInt(colFileType) == 1,
                                    cursor.getLong(colLastOpenedTime),
                                    cursor.getInt(colVisibility));
                            cursor.moveToNext();
                        }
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
        return item;
    }

    public static List<HistoryModel> queryVisible(int limit) {
        // Only rows with visibility 0, newest first; for example queryVisible(20) returns at most
        // the 20 most recently opened visible files.
        return queryHistory(0, limit, "desc", "visibility=0");
    }

    private static List<HistoryModel> getPage(int start, int limit) {
        // Walks the whole table oldest-first; getPage(300, 300) skips 300 rows and returns the
        // next 300 at most.
        return queryHistory(start, limit, "asc", "1=1");
    }

    /**
     * selection and orderBy are joined into the SQL text as they are, not bound, so callers must
     * pass fixed fragments. "limit start, limit" is SQLite's offset, count form. Any failure is
     * printed and yields the rows gathered so far, which may be an empty list.
     */
    private static List<HistoryModel> queryHistory(int start, int limit, String orderBy, String selection) {
        List<HistoryModel> ret = new ArrayList<HistoryModel>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                String sql = "select disk, path, name, size, file_type, last_modify_time, last_opened_time, visibility from "
                        + tableHistoryFiles + " where " + selection
                        + " order by last_opened_time " + orderBy + " limit " + start + ", " + limit;
                cursor = getDatabase().rawQuery(sql, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int colDisk = cursor.getColumnIndexOrThrow("disk");
                        int colPath = cursor.getColumnIndexOrThrow("path");
                        int colName = cursor.getColumnIndexOrThrow("name");
                        int colSize = cursor.getColumnIndexOrThrow("size");
                        int colFileType = cursor.getColumnIndexOrThrow("file_type");
                        int colLastOpenedTime = cursor.getColumnIndexOrThrow("last_opened_time");
                        int colLastModifyTime = cursor.getColumnIndexOrThrow("last_modify_time");
                        int colVisibility = cursor.getColumnIndexOrThrow("visibility");
                        while (!cursor.isAfterLast()) {
                            HistoryModel item = new HistoryModel(
                                    cursor.getString(colDisk),
                                    cursor.getString(colPath),
                                    cursor.getString(colName),
                                    cursor.getLong(colSize),
                                    cursor.getLong(colLastModifyTime),
                                    cursor.getInt(colFileType) == 1,
                                    cursor.getLong(colLastOpenedTime),
                                    cursor.getInt(colVisibility));
                            ret.add(item);
                            cursor.moveToNext();
                        }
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

    /**
     * Returns the number of rows in history_files. It returns 0 both for an empty table and when
     * the query fails.
     */
    private static int countAll() {
        int count = 0;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                cursor = getDatabase().rawQuery(
                        "select count(*) as count from " + tableHistoryFiles, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            count = cursor.getInt(cursor
                                    .getColumnIndexOrThrow("count"));
                            cursor.moveToNext();
                        }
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
            return count;
        }
    }

    /**
     * null models are ignored. When the list reaches 300, the whole list is written. If that write
     * fails, the list is kept, so the next add retries the entire batch plus the new model.
     */
    public void addModel(HistoryModel model) {
        if (model != null) {
            pendingModels.add(model);
            if (pendingModels.size() >= maxBatchSize) {
                insertModels(pendingModels);
            }
        }
    }

    /**
     * Writes whatever is pending, fewer than 300 or none; with an empty list insertModels returns
     * without opening a transaction.
     */
    public void flush() {
        insertModels(pendingModels);
    }

    /**
     * No null check here, unlike addModel; a null entry is passed on to the delete as a bound
     * argument.
     */
    public void addPendingPath(String item) {
        pendingPaths.add(item);
        if (pendingPaths.size() >= maxBatchSize) {
            deleteCnames(pendingPaths);
        }
    }

    public void flushPendingPaths() {
        deleteCnames(pendingPaths);
    }

    /**
     * 在发现有重复的历史记录项时，需要删除已有项
     */
    private static void insertModels(List<HistoryModel> models) {
        if (models.size() == 0) {
            return;
        }
        synchronized (lock) {
            SQLiteDatabase sqlDb = getDatabase();
            try {
                sqlDb.beginTransaction();
                for(int i = 0; i < models.size(); i++) {
                    HistoryModel model = models.get(i);
                    // Removing earlier rows for the same disk, path and name keeps at most one row
                    // per file, and the reinsert gives it a fresh, higher _id.
                    String sql = "delete from " + tableHistoryFiles + " where LOWER(disk)=LOWER(?) and LOWER(path)=LOWER(?) and LOWER(name)=LOWER(?) ";
                    sqlDb.execSQL(sql, new Object[]{
                            model.getDisk(),
                            model.getPath(),
                            model.getName()
                    });

                    sql = "insert into " + tableHistoryFiles +
                            " (cname, disk, path, name, size, last_modify_time, file_type, last_opened_time, visibility, ext1, ext2) " +
                            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    // Values are bound in the order of the column list above; the model's
                    // getDeleteTime value fills last_opened_time, and ext1 and ext2 are stored
                    // empty.
                    sqlDb.execSQL(sql, new Object[]{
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

                // Marking success before endTransaction is what commits the batch; without it
                // endTransaction rolls everything back.
                sqlDb.setTransactionSuccessful();
                // Cleared only after success, so failed rows remain pending for the next attempt.
                models.clear();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (sqlDb != null) {
                    sqlDb.endTransaction();
                }
            }
        }
    }

    /**
     * Iterates over a copy of the argument, so the loop is unaffected by any change to the passed
     * list. The final flush writes the remainder, so every model ends up in the database unless a
     * write fails.
     */
    private void addModels(List<HistoryModel> models) {
        if (models == null || models.size() <= 0) {
            return;
        }
        List<HistoryModel> newArray = new ArrayList<HistoryModel>(models);
        Iterator it = newArray.iterator();
        while (it.hasNext()) {
            HistoryModel model = (HistoryModel) it.next();
            addModel(model);
        }
        flush();
    }

    /**
     * Exact, case-sensitive cname match, while deleteCnames matches without case. Any exception,
     * including a null cursor, leaves the result false.
     */
    private static boolean existsCname(String cname) {
        boolean exists = false;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                String sql = "select * from " + tableHistoryFiles + " where cname=?";
                cursor = getDatabase().rawQuery(sql, new String[]{cname});
                exists = (cursor.getCount() > 0);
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
            return exists;
        }
    }

    /**
     * Deletes every row whose cname equals one of the entries, ignoring case, in a single
     * transaction. The list is cleared only when the commit succeeds.
     */
    private static void deleteCnames(List<String> cnames) {
        if (cnames.size() == 0) {
            return;
        }
        synchronized (lock) {
            SQLiteDatabase sqlDb = getDatabase();
            try {
                sqlDb.beginTransaction();
                for (int i = 0; i < cnames.size(); i++) {
                    String cname = cnames.get(i);
                    String sql = "delete from " + tableHistoryFiles + " where LOWER(cname)=LOWER(?)";
                    sqlDb.execSQL(sql, new Object[]{cname});
                }
                sqlDb.setTransactionSuccessful();
                cnames.clear();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (sqlDb != null) {
                    sqlDb.endTransaction();
                }
            }
        }
    }

    /**
     * All callers in this class call it while holding the lock, which protects the unsynchronized
     * check-then-set on the cached handle.
     */
    private static SQLiteDatabase getDatabase() {
        if (writableDb == null) {
            writableDb = getInstance().getWritableDatabase();
        }
        return writableDb;
    }

    private static String getDbName() {
        return "history.db";
    }

    private static int getDbVersion() {
        return dbVersion;
    }

    private static String getTableName() {
        return tableHistoryFiles;
    }

    /**
     * 清除历史记录表中的所有数据，并重置自增序号
     */
    public static void clearAll() {
        // The delete and the sequence reset run without a transaction, so a failure in the second
        // statement leaves an empty table whose counter was not reset.
        synchronized (lock) {
            SQLiteDatabase sqlDb = getDatabase();
            try {
                String sql = "delete from " + tableHistoryFiles;
                sqlDb.execSQL(sql);

                // 一旦在一个表上使用了autoincrement关键字，数据库就会产生一个”sqlite_sequence“内部表来维持
                sql = "update sqlite_sequence set seq=0 where name=?";
                sqlDb.execSQL(sql, new String[]{
                        tableHistoryFiles
                });
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqlDb) {
        // The autoincrement _id column is what creates the sqlite_sequence entry that clearAll
        // resets, and it lets queryFile pick the latest row by _id. visibility defaults to 0,
        // which queryVisible treats as visible.
        String createTable = "create table if not exists " + tableHistoryFiles
                + " ("
                + "_id integer primary key autoincrement, "
                + "cname varchar(255), "
                + "disk varchar(255), "
                + "path varchar(255), "
                + "name varchar(255), "
                + "size integer, "
                + "last_modify_time varchar(20), "
                + "file_type integer, "
                + "last_opened_time varchar(20), "
                + "visibility integer default 0, "
                + "ext1 text, "
                + "ext2 text);";
        sqlDb.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }

}
