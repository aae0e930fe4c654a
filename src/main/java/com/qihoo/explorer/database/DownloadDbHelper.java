/*
 * Keeps transfer task rows in the "download" SQLite table and answers count, list, lookup, update
 * and delete requests about them, filtered mostly by the numeric status codes 300, 400 and 500.
 * Each public operation except deleteByRemoteName runs under the lock inherited from
 * CloudBaseHelper, so calls from different threads reach the database one at a time. Reads go
 * through countTasks or queryTasks, which append a caller-supplied WHERE fragment to a fixed
 * select and turn cursor rows into counts or TransportTaskInfo objects. Writes of queued tasks go
 * through the pendingTasks list, which writeBatch drains in a single transaction. Callers obtain
 * the object through getInstance and tear it down with release.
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
import java.util.Iterator;
import java.util.List;

public final class DownloadDbHelper extends CloudBaseHelper {
    public static final String tableName = "download";
    public static final String logTag = "CloudDownloadHelper";
  /**
   * Tasks queued for writeBatch; entries stay here until a batch commits, so a failed batch is
   * retried with the next call that drains the list.
   */
  private List<TransportTaskInfo> pendingTasks = new ArrayList();
  /**
   * Lazily created by getInstance and cleared by release, after which the next getInstance builds
   * a fresh helper.
   */
  private static DownloadDbHelper instance = null;

  private DownloadDbHelper(Context context) {
    super(context);
  }

  @Override
  public CloudBaseHelper getDbHelper() {
    return getInstance();
  }

  @Override
  protected String getTableName() {
    return tableName;
  }

    /**
     * Runs a count over rows matching the fragment and returns 0 if the query throws or yields no
     * row.
     */
    private int countTasks(String sql, String[] args) {
    synchronized (lock) {
      Cursor c = null;
      int count = 0;
      try {
        // The fragment and its ? placeholders are spliced after "where", so args must supply
        // exactly one value per placeholder.
        c = getDatabase().rawQuery("select " + "count(_id)" + " as " + "count" + " from " + tableName + " where " + sql, args);
        if ((c != null) && (c.moveToFirst())) {
          int column = c.getColumnIndexOrThrow("count");
          // A count query yields one row; the loop would keep only the last value if more came
          // back.
          while (!c.isAfterLast()) {
            count = c.getInt(column);
            c.moveToNext();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (c != null) {
          try {
            c.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      return count;
    }
  }

    /**
     * Maps every matching row to a TransportTaskInfo; an exception part-way returns the rows read
     * so far rather than failing.
     */
    private List<TransportTaskInfo> queryTasks(String sql, String[] args) {
    List<TransportTaskInfo> list = new ArrayList();
    synchronized (lock) {
      Cursor c = null;
      try {
        c = getDatabase().rawQuery("select * from " + tableName + " where " + sql, args);
        if ((c != null) && (c.moveToFirst())) {
          int localIndex =
                  c.getColumnIndexOrThrow("local_name");
          int nameIndex = c.getColumnIndexOrThrow("name");
          int remoteIndex =
                  c.getColumnIndexOrThrow("remote_name");
          int sizeIndex = c.getColumnIndexOrThrow("size");
          int timeIndex = c.getColumnIndexOrThrow("time");
          int modifyTimeIndex =
                  c.getColumnIndexOrThrow("modify_time");
          int progressIndex =
                  c.getColumnIndexOrThrow("progress");
          int statusIndex = c.getColumnIndexOrThrow("status");
          int hashIndex = c.getColumnIndexOrThrow("hash");
          while (!c.isAfterLast()) {
              TransportTaskInfo ti = new TransportTaskInfo();
            ti.fullpath = c.getString(localIndex);
            // Both path fields are filled from the one local_name column, so they always match on
            // rows read here.
            ti.localFileName = ti.fullpath;
            ti.name = c.getString(nameIndex);
            ti.remoteFileName = c.getString(remoteIndex);
            ti.time = c.getString(timeIndex);
            ti.modifyTime = c.getLong(modifyTimeIndex);
            ti.size = c.getLong(sizeIndex);
            ti.progress = c.getInt(progressIndex);
            ti.status = c.getInt(statusIndex);
            ti.hash = c.getString(hashIndex);
            list.add(ti);
            c.moveToNext();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (c != null) {
          try {
            c.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    return list;
  }

    /**
     * Appends the given tasks to the queue and drains the whole queue at once, regardless of its
     * size.
     */
    private void addValues(List<TransportTaskInfo> list) {
    pendingTasks.addAll(list);
    writeBatch(pendingTasks);
  }

    private void addPending(TransportTaskInfo ti) {
    pendingTasks.add(ti);
    // Queued tasks are held until 300 accumulate, so smaller queues wait for flushPending or
    // another draining call.
    if (this.pendingTasks.size() >= 300) {
      writeBatch(this.pendingTasks);
    }
  }

    // Deletes the row matching each task's remote and local name in one transaction, then empties the list.
    private void writeBatch(List<TransportTaskInfo> list) {
    if ((list == null) || (list.size() == 0)) {
      return;
    }
    synchronized (lock) {
      SQLiteDatabase db = getDatabase();
      try {
        db.beginTransaction();
        for (TransportTaskInfo ti : list) {
          db.execSQL("delete from "
                          + tableName
                          + " where "
                          + "remote_name"
                          + " = ? and "
                          + "local_name"
                          + " = ?",
                  new String[]{ti.remoteFileName, ti.localFileName});
        }
        db.setTransactionSuccessful();
        // Clearing only after the transaction is marked successful means an SQLException leaves
        // the list intact for a later attempt.
        list.clear();
      } catch (SQLException e) {
        e.printStackTrace();
      } finally {
        if (db != null) {
          // endTransaction commits only when setTransactionSuccessful ran; otherwise every delete
          // in the batch is rolled back.
          db.endTransaction();
        }
      }
    }
  }

    private void flushPending() {
    writeBatch(this.pendingTasks);
  }

    private static DownloadDbHelper sharedInstance() {
    return getInstance();
  }

  public static DownloadDbHelper getInstance() {
    if (instance == null) {
      instance = new DownloadDbHelper(QihooApplication.getAppContext());
    }
    return instance;
  }

  /**
   * Closes both the helper and the shared static database handle, so any later access must go back
   * through getInstance.
   */
  public static void release() {
    if (instance != null) {
      instance.close();
      instance = null;
    }
    if (database != null) {
      database.close();
      database = null;
    }
  }

    private List<TransportTaskInfo> queryByStatus(int status) {
    String sql = "status" + "=?";
    String[] args = {String.valueOf(status)};

    return queryTasks(sql, args);
  }

    /**
     * Builds the row for a task; fullpath must be non-null because java.io.File throws
     * NullPointerException on a null path, and the parent column is derived from it, for example
     * "/sdcard/a/b.txt" gives "/sdcard/a".
     */
    public static ContentValues toContentValues(TransportTaskInfo ti) {
    ContentValues initialValues = new ContentValues();
    initialValues.put("local_name", ti.fullpath);
    initialValues.put("name", ti.name);
    File file = new File(ti.fullpath);
    initialValues.put("parent", file.getParent());
    initialValues.put("remote_name", ti.remoteFileName);
    initialValues.put("size", Long.valueOf(ti.size));
    initialValues.put("time", ti.time);
    initialValues.put("modify_time", Long.valueOf(ti.modifyTime));
    initialValues.put("hash", ti.hash);
    initialValues.put("progress", Integer.valueOf(ti.progress));
    initialValues.put("status", Integer.valueOf(ti.status));
    return initialValues;
  }

    /**
     * Queues one task and drains the queue immediately under the lock, so earlier queued tasks are
     * processed in the same transaction.
     */
    public void addTask(TransportTaskInfo info) {
    synchronized (lock) {
      pendingTasks.add(info);
      writeBatch(this.pendingTasks);
    }
  }

    public int countAll() {
    // "1=1" satisfies the fragment contract with no placeholders, so a null argument array is
    // passed.
    return countTasks("1=1", (String[])null); }

    /**
     * Counts rows whose status is 400 or 300.
     */
    public int countActive() {
    String sql = "status in (?, ?)";
    String[] vargs = new String[2];
    vargs[0] = String.valueOf(400);
    vargs[1] = String.valueOf(300);

    return countTasks(sql, vargs);
  }

    /**
     * Counts rows whose status is none of 500, 400 or 300, so any other status value is included.
     */
    public int countUnfinished() {
    String sql = "status not in (?, ?, ?)";
    String[] vargs = new String[3];
    vargs[0] = String.valueOf(500);
    vargs[1] = String.valueOf(400);
    vargs[2] = String.valueOf(300);

    return countTasks(sql, vargs);
  }

    public int countRunning() {
    String sql = "status = ?";
    String[] vargs = new String[1];
    vargs[0] = String.valueOf(400);

    return countTasks(sql, vargs);
  }

    public void resetStatus() {
    synchronized (lock) {
      try {
        SQLiteDatabase db = getDatabase();
        // Arguments bind left to right: 300 becomes the new status and 500, 400, 300 fill the
        // exclusion list, so rows already in those three states are left untouched.
        db.execSQL("update download set status=? where status not in(?, ?, ?)",
                new Integer[]{300, 500, 400, 300});
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

    public List<TransportTaskInfo> queryUnfinished() {
    String sql = "status not in (?, ?, ?)";
    String[] vargs = new String[3];
    vargs[0] = String.valueOf(500);
    vargs[1] = String.valueOf(400);
    vargs[2] = String.valueOf(300);

    return queryTasks(sql, vargs);
  }

    public List<TransportTaskInfo> queryActive() {
    String sql = "status in (?, ?)";
    String[] vargs = new String[2];
    vargs[0] = String.valueOf(400);
    vargs[1] = String.valueOf(300);

    return queryTasks(sql, vargs);
  }

    /**
     * Removes every row whose status is not 500.
     */
    public void deleteAllExceptCompleted() {
    synchronized (lock) {
      try {
        SQLiteDatabase db = getDatabase();
        String sql = "status!=?";
        String[] vargs = new String[1];
        vargs[0] = String.valueOf(500);
        db.delete(tableName, sql, vargs);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

    /**
     * An empty or null name is ignored; rows with status 500 are excluded from the update even
     * when the local name matches.
     */
    public void updateByLocalName(ContentValues cv, String localName) {
    if (TextUtils.isEmpty(localName)) {
      return;
    }
    synchronized (lock) {
      try {
        SQLiteDatabase db = getDatabase();
        String sql = "local_name=? and status!=?";
        String[] vargs = new String[2];
        vargs[0] = localName;
        vargs[1] = String.valueOf(500);
        db.update(tableName, cv, sql, vargs);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

    /**
     * Only status 300 rows are returned.
     */
    private List<TransportTaskInfo> queryWaiting() {
    return queryByStatus(300);
  }

    /**
     * Only status 400 rows are returned.
     */
    private List<TransportTaskInfo> queryRunning() {
    return queryByStatus(400);
  }

    public List<TransportTaskInfo> queryNotCompleted() {
    String sql = "status != ?";
    String[] vargs = new String[1];
    vargs[0] = String.valueOf(500);

    return queryTasks(sql, vargs);
  }

    public List<TransportTaskInfo> queryRecentCompleted() {
    // The ordering and limit ride inside the WHERE fragment because queryTasks appends it
    // verbatim; "limit 0,25" returns the 25 highest _id rows with status 500, newest first.
    String sql = "status=? order by _id desc limit 0,25";
    String[] vargs = new String[1];
    vargs[0] = String.valueOf(500);

    return queryTasks(sql, vargs);
  }

    public void deleteCompleted() {
    synchronized (lock) {
      try {
        SQLiteDatabase db = getDatabase();
        String sql = "status=?";
        String[] vargs = new String[1];
        vargs[0] = String.valueOf(500);
        db.delete(tableName, sql, vargs);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

    /**
     * Empties the table and zeroes its sqlite_sequence entry so AUTOINCREMENT ids restart from 1;
     * the update matches nothing if the table never used AUTOINCREMENT.
     */
    public void clearAll() {
    synchronized (lock) {
      SQLiteDatabase db = getDatabase();
      try {
        db.execSQL("delete from download");
        String sql = "update sqlite_sequence set seq=0 where name=?";
        String[] vargs = new String[1];
        vargs[0] = tableName;
        db.execSQL(sql, vargs);
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
  }

    /**
     * Returns the stored hash for the pair, or null when either name is empty, no non-500 row
     * matches, or the query fails.
     */
    public String findHash(String localName, String remoteName) {
    if ((TextUtils.isEmpty(remoteName)) || (TextUtils.isEmpty(localName))) {
      return null;
    }
    synchronized (lock) {
      Cursor c = null;
      String hash = null;
      try {
        // "limit 1" means the loop below reads at most one row.
        c = getDatabase().rawQuery("select * from download where remote_name=? and local_name=? and status!=? limit 1", new String[]{remoteName, localName, String.valueOf(500)});
        if ((c != null) && (c.moveToFirst())) {
          int index = c.getColumnIndexOrThrow("hash");
          while (!c.isAfterLast()) {
            hash = c.getString(index);
            c.moveToNext();
          }
        }
      } catch (SQLException e) {
        e.printStackTrace();
      } finally {
        if (c != null) {
          try {
            c.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      return hash;
    }
  }

    /**
     * Returns null for an empty name or when no row matches; otherwise a ContentValues with
     * remote_name, hash, size and modify_time from the first matching row, whatever its status.
     */
    public ContentValues findValuesByRemoteName(String remoteName) {
    if (TextUtils.isEmpty(remoteName)) {
      return null;
    }
    synchronized (lock) {
      Cursor c = null;
      ContentValues cv = null;
      try {
        c = getDatabase().rawQuery("select * from download where remote_name=? limit 1", new String[]{remoteName});
        if ((c != null) && (c.moveToFirst())) {
          cv = new ContentValues();
          int hashIndex = c.getColumnIndexOrThrow("hash");
          int sizeIndex = c.getColumnIndexOrThrow("size");
          int modifyTimeIndex = c.getColumnIndexOrThrow("modify_time");
          while (!c.isAfterLast()) {
            cv.put("remote_name", remoteName);
            cv.put("hash", c.getString(hashIndex));
            cv.put("size", Long.valueOf(c.getLong(sizeIndex)));
            cv.put("modify_time", Long.valueOf(c.getLong(modifyTimeIndex)));
            c.moveToNext();
          }
        }
      } catch (SQLException e) {
        e.printStackTrace();
      } finally {
        if (c != null) {
          try {
            c.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      return cv;
    }
  }

    /**
     * Deletes all rows with this remote name without taking the lock, so it can interleave with
     * locked operations on other threads.
     */
    public void deleteByRemoteName(String remoteName) {
    if (TextUtils.isEmpty(remoteName)) {
      return;
    }

    try {
      SQLiteDatabase db = getDatabase();
      String whereClause = "remote_name=?";
      String[] whereArgs = new String[1];
      whereArgs[0] = remoteName;
      db.delete(tableName, whereClause, whereArgs);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

    // Reports true only when the row was replaced.
    public boolean replaceByRemoteName(ContentValues values) {
    boolean result;
    if (values != null) {
      boolean success = false;
      synchronized (lock) {
        SQLiteDatabase db = getDatabase();
        try {
          db.beginTransaction();
          String whereClause = "remote_name=?";
          String[] whereArgs = new String[1];
          whereArgs[0] = values.getAsString("remote_name");
          // Deleting first keeps at most one row for the remote name, and both steps share the
          // transaction so a failed insert also undoes the delete.
          db.delete(tableName, whereClause, whereArgs);
          // SQLiteDatabase.insert returns -1 on failure instead of throwing, so this check decides
          // between commit and rollback.
          if (db.insert(tableName, null, values) != -1) {
            db.setTransactionSuccessful();
            success = true;
          }
        } catch (SQLException e) {
          success = false;
          e.printStackTrace();
        } finally {
          if (db != null) {
            db.endTransaction();
          }
        }
      }
      result = success;
    } else {
      result = false;
    }
    return result;
  }
}
