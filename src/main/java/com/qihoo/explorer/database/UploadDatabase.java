/*
 * Keeps the upload table of transfer tasks, read back as TransportTaskInfo objects and sorted by
 * an integer status column. queryTasks and queryCount build every read from a where clause with
 * bound arguments. The status-based lists and counts split rows into status 0 or 100 (queried by
 * queryWaiting and queryUploading), status 200 (queryFinishedRecent), and every other value.
 * Pending tasks gather in a list, and writeBatch removes their rows in one transaction. Updates
 * and deletes go straight to the shared database. Every step locks the inherited lock. The single
 * instance is created lazily from the application context and is torn down, together with the
 * shared CloudBaseHelper.database, by closeAll.
 */
package com.qihoo.explorer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.model.TransportTaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class UploadDatabase extends CloudBaseHelper {
    public static final String TAG3 = "CloudUploadHelper";
    public static final String UPLOAD_TABLE = "upload";
    private static UploadDatabase INSTANCE = null;
    /**
     * Tasks waiting for writeBatch; the list is emptied only after a batch succeeds.
     */
    private List<TransportTaskInfo> pendingTasks = new ArrayList<>();

    private UploadDatabase(Context ctx) {
        super(ctx);
    }

    public final void addTask(TransportTaskInfo info) {
        // Passes the whole pending list at once, so the new task is handled along with any tasks
        // still queued from earlier calls.
        pendingTasks.add(info);
        writeBatch(pendingTasks);
    }

    private void addTasks(List<TransportTaskInfo> tasks) {
        pendingTasks.addAll(tasks);
        writeBatch(pendingTasks);
    }

    private void queueTask(TransportTaskInfo info) {
        pendingTasks.add(info);
        // Unlike addTask, this waits until 300 tasks are queued before calling writeBatch;
        // flushPending handles the rest.
        if (pendingTasks.size() >= 300) {
            writeBatch(pendingTasks);
        }
    }

    // Deletes the rows matching each task's remote and local name in one transaction, then clears the list
    private void writeBatch(List<TransportTaskInfo> pendingTasks) {
        // A null or empty list returns before the lock or a transaction is taken.
        if (pendingTasks == null || pendingTasks.size() == 0) {
            return;
        }

        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            try {
                db.beginTransaction();

                for (TransportTaskInfo p : pendingTasks) {
                    db.execSQL("delete from " + UploadDatabase.UPLOAD_TABLE + " where remote_name = ? and local_name = ?",
                            new String[] { p.remoteFileName, p.localFileName });

                }
                db.setTransactionSuccessful();
                // The list is cleared only after the transaction is marked successful; if an
                // SQLException is thrown, the tasks stay queued for the next call and
                // endTransaction rolls back their deletes.
                pendingTasks.clear();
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
     * Runs "select count(_id)" with the caller's where clause, so where must be valid SQL and args
     * must match its placeholders. An error returns 0. Only one row comes back, so the loop's last
     * value is that row's count.
     */
    private int queryCount(String where, String[] args) {
        int count = 0;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                cursor = getDatabase().rawQuery("select count(_id) as count from " + UPLOAD_TABLE + " where " + where, args);
                if (cursor != null && cursor.moveToFirst()) {
                    int count_index = cursor.getColumnIndexOrThrow("count");
                    while (!cursor.isAfterLast()) {
                        count = cursor.getInt(count_index);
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
        return count;
    }

    public static ContentValues toContentValues(TransportTaskInfo p) {
        ContentValues cv = new ContentValues();
        // local_name is taken from fullpath, and parent is fullpath's directory; for example,
        // /sdcard/a/b.txt gives /sdcard/a.
        cv.put("local_name", p.fullpath);
        cv.put("name", p.name);
        cv.put("parent", new File(p.fullpath).getParent());
        cv.put("remote_name", p.remoteFileName);
        cv.put("size", p.size);
        cv.put("time", p.time);
        // modify_time is written here but queryTasks does not read it back.
        cv.put("modify_time", p.modifyTime);

        cv.put("progress", p.progress);
        cv.put("status", p.status);
        return cv;
    }

    private List<TransportTaskInfo> queryByStatus(int status) {
        return queryTasks("status=?", new String[] { String.valueOf(status) });
    }

    public final void updateByRemoteName(ContentValues values, String toRemoteFileName) {
        // A null or empty remote name returns before the lock is taken.
        if (TextUtils.isEmpty(toRemoteFileName)) return;
        synchronized (lock) {
            try {
                // Rows with status 200 are left untouched, so a finished task keeps its values
                // when its remote name is reused. Writes use the shared connection the reads use.
                getDatabase().update(UPLOAD_TABLE, values, "remote_name=? and status!=?", new String[] { toRemoteFileName, String.valueOf(200) });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private List<TransportTaskInfo> queryTasks(String where, String[] args) {
        List<TransportTaskInfo> results = new ArrayList<TransportTaskInfo>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                // The where string is added after "where" as it is, so a caller can also append
                // ordering and a limit, as queryFinishedRecent does.
                cursor = getDatabase().rawQuery("select * from " + UPLOAD_TABLE + " where " + where, args);
                if (cursor != null && cursor.moveToFirst()) {
                    int local_id = cursor.getColumnIndexOrThrow("local_name");
                    int name_id = cursor.getColumnIndexOrThrow("name");
                    int remote_name_id = cursor.getColumnIndexOrThrow("remote_name");
                    int size_id = cursor.getColumnIndexOrThrow("size");
                    int time_id = cursor.getColumnIndexOrThrow("time");
                    int progress_id = cursor.getColumnIndexOrThrow("progress");
                    int status_id = cursor.getColumnIndexOrThrow("status");
                    while (!cursor.isAfterLast()) {
                        final TransportTaskInfo p = new TransportTaskInfo();
                        p.fullpath = cursor.getString(local_id);
                        // localFileName is set to the same value as fullpath, so a task read here
                        // matches its own local_name column when it is passed to writeBatch.
                        p.localFileName = p.fullpath;
                        p.name = cursor.getString(name_id);
                        p.remoteFileName = cursor.getString(remote_name_id);
                        p.time = cursor.getString(time_id);
                        p.size = cursor.getLong(size_id);
                        p.progress = cursor.getInt(progress_id);
                        p.status = cursor.getInt(status_id);
                        results.add(p);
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
        return results;
    }

    public static UploadDatabase getInstance() {
        // Created with the application context on first use and shared after that; closeAll sets
        // it back to null so the next call builds a new one.
        if (INSTANCE == null) {
            INSTANCE = new UploadDatabase(QihooApplication.getAppContext());
        }
        return INSTANCE;
    }

    private static UploadDatabase getDefault() {
        return getInstance();
    }

    public static void closeAll() {
        if (INSTANCE != null) {
            // The helper is closed first, then the shared static database; both are set to null so
            // neither closed object is reused.
            INSTANCE.close();
            INSTANCE = null;
        }
        if (CloudBaseHelper.database != null) {
            CloudBaseHelper.database.close();
            CloudBaseHelper.database = null;
        }
    }

    /**
     * 处理等待任务列表
     */
    private void flushPending() {
        writeBatch(pendingTasks);
    }

    private List<TransportTaskInfo> queryUploading() {
        return queryByStatus(100);
    }

    private List<TransportTaskInfo> queryWaiting() {
        return queryByStatus(0);
    }

    public final int countActive() {
        // Counts rows with status 100 or 0; queryActive returns the same rows.
        return queryCount("status in (?, ?)", new String[] { String.valueOf(100), String.valueOf(0) });
    }

    public final int countUnfinished() {
        // Counts every row whose status is anything other than 200, 100 or 0; queryUnfinished
        // returns those rows.
        return queryCount("status not in (?, ?, ?)", new String[] { String.valueOf(200), String.valueOf(100), String.valueOf(0) });
    }

    public final List<TransportTaskInfo> queryFinishedRecent() {
        // "limit 0,25" skips no rows and returns at most 25, newest first by _id.
        return queryTasks("status=? order by _id desc limit 0,25", new String[] { String.valueOf(200) });
    }

    public final List<TransportTaskInfo> queryUnfinished() {
        return queryTasks("status not in (?, ?, ?)", new String[] { String.valueOf(200), String.valueOf(100), String.valueOf(0) });
    }

    public final List<TransportTaskInfo> queryActive() {
        return queryTasks("status in (?, ?)", new String[] { String.valueOf(100), String.valueOf(0) });
    }

    public final void resetStatus() {
        synchronized (lock) {
            try {
                // The array binds 0 to "set status=?" and 200, 100, 0 to the not-in list, so a row
                // with any other status, such as 3, goes back to 0 and is counted again by
                // countActive.
                getDatabase().execSQL("update " + UPLOAD_TABLE + " set status=? where status not in(?, ?, ?)", 
                        new Integer[] {0, 200, 100, 0});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final int countAll() {
        // "1=1" matches every row, so no arguments are needed and null is passed.
        return queryCount("1=1", null);
    }

    @Override
    protected final String getTableName() {
        return UPLOAD_TABLE;
    }

    public final void deleteFinished() {
        synchronized (lock) {
            try {
                getDatabase().delete(UPLOAD_TABLE, "status=?", new String[] { String.valueOf(200) });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void deleteUnfinished() {
        synchronized (lock) {
            try {
                // Removes every row whose status is not 200, including rows with status 0 and 100.
                getDatabase().delete(UPLOAD_TABLE, "status!=?", new String[] { String.valueOf(200) });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final int countUploading() {
        return queryCount("status = ?", new String[] { String.valueOf(100) });
    }

    public final List<TransportTaskInfo> queryNotFinished() {
        // Returns every row whose status is not 200, a wider set than queryUnfinished, which also
        // leaves out 0 and 100.
        return queryTasks("status != ?", new String[] { String.valueOf(200) });
    }

    @Override
    public final CloudBaseHelper getDbHelper() {
        return getInstance();
    }
}
