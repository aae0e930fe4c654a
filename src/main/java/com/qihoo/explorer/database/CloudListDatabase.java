/*
 * Caches a listing of cloud storage nodes in the SQLite table node_list, with one row per node
 * keyed by its full remote_name and a parent_path derived from it, so that directories can be
 * listed, counted and edited locally. YunFile objects become rows through toContentValues and come
 * back through queryItems as YunFileItem objects that carry the stored child_node_hash. Deletes
 * can be queued in two in-memory lists, one for exact names and one for path prefixes, and each
 * list is written in a single transaction when 300 pile up, on an explicit flush, or at once
 * through deleteNameNow or deletePrefixNow. Deletes, renames and child-hash updates serialize on
 * the lock inherited from CloudBaseHelper, while reads and thumb and preview updates do not. The
 * class is used as a lazily created singleton, and closeAll tears it down together with the shared
 * database.
 */
package com.qihoo.explorer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CloudListDatabase extends CloudBaseHelper {

    public static final String TAG2 = "CloudListHelper";
    private static CloudListDatabase instance = null;
    public static final String TABLE_NAME = "node_list";
    /**
     * Path prefixes waiting for writeBatch; entries stay queued until a batch commits, so a failed
     * batch is retried on the next flush.
     */
    private List<String> pendingPrefixDeletes = new ArrayList();
    /**
     * Exact remote names waiting for deleteByRemoteNames; like the prefix queue, it is cleared
     * only after a successful commit.
     */
    private List<String> pendingNameDeletes = new ArrayList();

    private CloudListDatabase(Context context) {
        super(context);
    }

    /**
     * Maps each YunFile field to its column, storing name as remote_name and deriving parent_path
     * from it with FileUtils.getParentDirectory; child_node_hash is not among the columns written.
     */
    public static ContentValues toContentValues(YunFile file) {
        ContentValues values = new ContentValues();
        values.put("attribute", file.attribute);
        values.put("count_size", file.count_size);
        values.put("create_time", file.create_time);
        values.put("favorite", file.favorite);
        values.put("file_hash", file.file_hash);
        values.put("modify_time", file.modify_time);
        values.put("remote_name", file.name);
        values.put("nid", file.nid);
        values.put("pid", file.pid);
        values.put("preview", file.preview);
        values.put("qid", file.qid);
        values.put("scid", file.scid);
        values.put("status", file.status);
        values.put("thumb", file.thumb);
        values.put("type", file.type);
        values.put("version", file.version);
        values.put("parent_path", FileUtils.getParentDirectory(file.name));
        return values;
    }

    /**
     * Runs select * with the caller's where clause and arguments, and turns each row into a
     * YunFileItem built from a YunFile, false and the row's child_node_hash. The whereClause is
     * concatenated into the SQL, so values must go through whereArgs. If a column is missing,
     * getColumnIndexOrThrow throws; the exception is caught, so the caller gets the rows read so
     * far instead of an exception.
     */
    private List<YunFileItem> queryItems(String whereClause, String[] whereArgs) {
        List<YunFileItem> fileItems = new ArrayList();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = getDatabase();
            cursor = sqLiteDatabase.rawQuery("select * from node_list where " + whereClause, whereArgs);
            // moveToFirst is false on an empty result, which leaves the list empty.
            if (cursor != null && cursor.moveToFirst()) {
                int nid = cursor.getColumnIndexOrThrow("nid");
                int pid = cursor.getColumnIndexOrThrow("pid");
                int qid = cursor.getColumnIndexOrThrow("qid");
                int scid = cursor.getColumnIndexOrThrow("scid");
                int status = cursor.getColumnIndexOrThrow("status");
                int attribute = cursor.getColumnIndexOrThrow("attribute");
                int type = cursor.getColumnIndexOrThrow("type");
                int version = cursor.getColumnIndexOrThrow("version");
                int count_size = cursor.getColumnIndexOrThrow("count_size");
                int create_time = cursor.getColumnIndexOrThrow("create_time");
                int modify_time = cursor.getColumnIndexOrThrow("modify_time");
                int favorite = cursor.getColumnIndexOrThrow("favorite");
                int remote_name = cursor.getColumnIndexOrThrow("remote_name");
                int file_hash = cursor.getColumnIndexOrThrow("file_hash");
                int preview = cursor.getColumnIndexOrThrow("preview");
                int thumb = cursor.getColumnIndexOrThrow("thumb");
                int child_node_hash = cursor.getColumnIndexOrThrow("child_node_hash");
                while (!cursor.isAfterLast()) {
                    YunFile yunFile = new YunFile();
                    yunFile.nid = cursor.getString(nid);
                    yunFile.pid = cursor.getString(pid);
                    yunFile.qid = cursor.getString(qid);
                    yunFile.scid = cursor.getString(scid);
                    yunFile.status = cursor.getInt(status);
                    yunFile.attribute = cursor.getInt(attribute);
                    yunFile.type = cursor.getInt(type);
                    yunFile.version = cursor.getInt(version);
                    yunFile.count_size = cursor.getLong(count_size);
                    yunFile.create_time = cursor.getLong(create_time);
                    yunFile.modify_time = cursor.getLong(modify_time);
                    yunFile.favorite = cursor.getInt(favorite);
                    yunFile.name = cursor.getString(remote_name);
                    yunFile.file_hash = cursor.getString(file_hash);
                    yunFile.preview = cursor.getString(preview);
                    yunFile.thumb = cursor.getString(thumb);
                    YunFileItem yunFileItem = new YunFileItem(yunFile, false, cursor.getString(child_node_hash));
                    fileItems.add(yunFileItem);
                    cursor.moveToNext();
                }
            }
            return fileItems;
        } catch (Exception exception) {
            exception.printStackTrace();
            return fileItems;
        } finally {
            // The cursor is closed on every path, including the returns inside try and catch.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }
        }
    }

    // Replaces the rows of the directory of the first entry, then stores the given values.
    public final void addValues(List<ContentValues> contentValuesArray) {
        // A null or empty list does nothing. Only the first entry's parent_path picks the
        // directory to clear, so all entries are expected to share it.
        if (contentValuesArray != null && contentValuesArray.size() > 0) {
            String dir = contentValuesArray.get(0).getAsString("parent_path");
            synchronized (this.lock) {
                SQLiteDatabase sqLiteDatabase = getDatabase();
                try {
                    // Rows whose thumb is empty are kept, and so are rows with a NULL thumb,
                    // because NULL != '' is not true in SQLite. A failed delete is printed and the
                    // insert still runs.
                    sqLiteDatabase.execSQL("delete from node_list where parent_path=? and thumb!=?", new String[]{dir, ""});
                } catch (SQLException SQLException) {
                    SQLException.printStackTrace();
                }
            }
            // addAllValues runs after the lock has been released.
            addAllValues(contentValuesArray);
        }
    }

    // Deletes every node below each queued path, keeping the path itself.
    private void writeBatch(List<String> names) {
        if (names.size() != 0) {
            synchronized (this.lock) {
                SQLiteDatabase sqLiteDatabase = getDatabase();
                try {
                    // All deletes run in one transaction; endTransaction in finally rolls them
                    // back unless setTransactionSuccessful was reached.
                    sqLiteDatabase.beginTransaction();
                    for (int i = 0; i < names.size(); i++) {
                        String name = names.get(i);
                        // The pattern is the name followed by %, and the second condition spares
                        // the row itself. Example: a queued "/a/" deletes "/a/b.txt" and "/a/c/d"
                        // but keeps "/a/".
                        String sql = "delete from node_list where remote_name like ? and remote_name != ?";
                        sqLiteDatabase.execSQL(sql, new String[]{name + "%", name});
                    }
                    sqLiteDatabase.setTransactionSuccessful();
                    // The queue is cleared only after every delete succeeded, so on an
                    // SQLException the names remain for the next call.
                    names.clear();
                } catch (SQLException SQLException) {
                    SQLException.printStackTrace();
                } finally {
                    if (sqLiteDatabase != null) {
                        sqLiteDatabase.endTransaction();
                    }
                }
            }
        }
    }

    /**
     * Deletes the rows whose remote_name equals a queued name exactly, all in one transaction; as
     * in writeBatch, an empty list does nothing and the list is cleared only on success.
     */
    private void deleteByRemoteNames(List<String> names) {
        if (names.size() != 0) {
            synchronized (this.lock) {
                SQLiteDatabase sqLiteDatabase = getDatabase();
                try {
                    String sql = "delete from " + "node_list where remote_name = ?";
                    sqLiteDatabase.beginTransaction();
                    for (int i = 0; i < names.size(); i++) {
                        String name = names.get(i);
                        sqLiteDatabase.execSQL(sql, new String[]{name});
                    }
                    sqLiteDatabase.setTransactionSuccessful();
                    names.clear();
                } catch (SQLException SQLException) {
                    SQLException.printStackTrace();
                } finally {
                    if (sqLiteDatabase != null) {
                        sqLiteDatabase.endTransaction();
                    }
                }
            }
        }
    }

    /**
     * Creates the singleton on first use with the application context from QihooApplication; after
     * closeAll has nulled it, the next call builds a new one.
     */
    public static CloudListDatabase getInstance() {
        if (instance == null)
            instance = new CloudListDatabase(QihooApplication.getAppContext());
        return instance;
    }

    private static CloudListDatabase defaultInstance() {
        return getInstance();
    }

    /**
     * Sets thumb by nid for each map entry, with the key as nid and the value as thumb. Returns
     * false for a null map or when a statement throws, and true otherwise, including for an empty
     * map.
     */
    public final boolean updateThumbs(HashMap<String, String> thumbUpdates) {
        boolean result = false;
        if (thumbUpdates != null) {
            SQLiteDatabase sqLiteDatabase = getDatabase();
            sqLiteDatabase.beginTransaction();
            try {
                int i = 0;
                for (Map.Entry<String, String> entry : thumbUpdates.entrySet()) {
                    sqLiteDatabase.execSQL("update node_list set thumb=? where nid=?", new String[]{entry.getValue(), entry.getKey()});

                    // Commit in chunks so a large map does not keep one huge transaction open.
                    i++;
                    // i reaches 301 before the reset, so each intermediate commit covers 301
                    // updates. With 700 entries, commits happen after the 301st and 602nd updates
                    // and the last 98 commit at the end. On an exception only the open chunk rolls
                    // back, and earlier chunks stay committed even though false is returned.
                    if (i > 300) {
                        i = 0;
                        sqLiteDatabase.setTransactionSuccessful();
                        sqLiteDatabase.endTransaction();
                        sqLiteDatabase.beginTransaction();
                    }
                }
                sqLiteDatabase.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (sqLiteDatabase != null)
                    sqLiteDatabase.endTransaction();
            }

        }
        return result;
    }

    /**
     * Same chunked scheme as updateThumbs, writing preview instead of thumb; map keys are nids.
     */
    public final boolean updatePreviews(HashMap<String, String> previewUpdates) {
        boolean result = false;
        if (previewUpdates != null) {
            SQLiteDatabase sqLiteDatabase = getDatabase();
            sqLiteDatabase.beginTransaction();
            try {
                int i = 0;
                for (Map.Entry<String, String> entry : previewUpdates.entrySet()) {
                    sqLiteDatabase.execSQL("update node_list set preview=? where nid=?", new String[]{entry.getValue(), entry.getKey()});

                    // Commit in chunks so a large map does not keep one huge transaction open.
                    i++;
                    if (i > 300) {
                        i = 0;
                        sqLiteDatabase.setTransactionSuccessful();
                        sqLiteDatabase.endTransaction();
                        sqLiteDatabase.beginTransaction();
                    }
                }
                sqLiteDatabase.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (sqLiteDatabase != null)
                    sqLiteDatabase.endTransaction();
            }

        }
        return result;
    }

    /**
     * Sets child_node_hash on every row with exactly this remote_name; true means no exception was
     * thrown, not that a row matched.
     */
    public final boolean updateChildNodeHash(String remoteName, String childNodeHash) {
        synchronized (this.lock) {
            try {
                SQLiteDatabase sqLiteDatabase = getDatabase();
                sqLiteDatabase.execSQL("update node_list set child_node_hash=? where remote_name=?", new String[]{
                        childNodeHash, remoteName
                });
                return true;
            } catch (Exception exception) {
                exception.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Moves a node and every row below it to a new path by rewriting the remote_name and
     * parent_path prefixes; true means both statements ran without an exception.
     */
    public final boolean renameNode(String oldName, String newName) {
        synchronized (this.lock) {
            try {
                SQLiteDatabase sqLiteDatabase = getDatabase();
                // Rows below oldName are moved to the new path first, then the row named oldName.
                String oldBase = oldName.endsWith("/") ? oldName.substring(0, oldName.length() - 1) : oldName;
                // One trailing slash is stripped so that "/a/" and "/a" give the same base;
                // children are then matched by oldBase followed by "/".
                String newBase = newName.endsWith("/") ? newName.substring(0, newName.length() - 1) : newName;
                // substr(x, length(oldBase) + 1) keeps the tail from the slash onward. Example:
                // with old "/a/" and new "/b/", the row "/a/x/y.txt" becomes "/b" + "/x/y.txt" =
                // "/b/x/y.txt", and a parent_path of "/a/x/" becomes "/b/x/".
                sqLiteDatabase.execSQL("update node_list set remote_name=? || substr(remote_name, length(?) + 1), parent_path=? || substr(parent_path, length(?) + 1) where substr(remote_name, 1, length(?)) = ? and remote_name != ?", new String[]{
                        newBase, oldBase, newBase, oldBase, oldBase + "/", oldBase + "/", oldName
                });
                // Children go first because, when newName starts with oldBase + "/", renaming the
                // node first would make it match the prefix rule and move it a second time.
                // Example: with "/a" to "/a/sub", the node would end up as "/a/sub/sub".
                sqLiteDatabase.execSQL("update node_list set remote_name=?, parent_path=? where remote_name=?", new String[]{
                        newName, FileUtils.getParentDirectory(newName), oldName
                });
                return true;
            } catch (Exception exception) {
                exception.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Adds the name to the exact-name queue and flushes the whole queue, so names queued earlier
     * are deleted in the same transaction.
     */
    public final void deleteNameNow(String name) {
        pendingNameDeletes.add(name);
        deleteByRemoteNames(pendingNameDeletes);
    }

    /**
     * Adds the prefix to its queue and flushes it at once, together with any prefixes queued
     * earlier.
     */
    public final void deletePrefixNow(String name) {
        pendingPrefixDeletes.add(name);
        writeBatch(pendingPrefixDeletes);
    }

    /**
     * Closes and drops the singleton, then closes the shared database inherited from
     * CloudBaseHelper and nulls it, so the next getInstance creates a new helper.
     */
    public static void closeAll() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
        if (database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    protected final String getTableName() {
        return "node_list";
    }

    @Override
    public final CloudBaseHelper getDbHelper()

    {
        return getInstance();
    }


    /**
     * Returns the first row with exactly this remote_name, or null when no row is found or the
     * query failed.
     */
    public final YunFileItem findByRemoteName(String remoteName) {
        List<YunFileItem> fileItems = queryItems("remote_name=?", new String[]{remoteName});
        if (fileItems != null && !fileItems.isEmpty()) return fileItems.get(0);
        return null;
    }

    /**
     * Rows whose parent_path equals the argument as an exact string, so the path must match the
     * form getParentDirectory produced when the row was stored.
     */
    public final List<YunFileItem> listChildren(String parentPath) {
        return queryItems("parent_path=?", new String[]{parentPath});
    }

    /**
     * Rows under parentPath whose type is 0.
     */
    public final List<YunFileItem> listFolders(String parentPath) {
        return queryItems("parent_path=? and type=0", new String[]{parentPath});
    }

    /**
     * Rows under parentPath whose type is 1.
     */
    public final List<YunFileItem> listFiles(String parentPath) {
        return queryItems("parent_path=? and type=1", new String[]{parentPath});
    }

    /**
     * Children of type 0 whose preview is the empty string; rows with a NULL preview do not match.
     */
    private List<YunFileItem> queryItemsMissingPreview(String parentPath) {
        return queryItems("parent_path=? and preview=? and type=0", new String[]{parentPath, ""});
    }

    /**
     * Same delete that addValues runs before inserting: rows under parentPath whose thumb is empty
     * or NULL are kept, and an SQLException is only printed.
     */
    public void deleteByParentPath(String parentPath) {
        synchronized (this.lock) {
            SQLiteDatabase sQLiteDatabase = getDatabase();
            try {
                String sql = "delete from " + "node_list where parent_path=? and thumb!=?";
                sQLiteDatabase.execSQL(sql, new String[]{parentPath, ""});
            } catch (SQLException sqlException) {
                sqlException.printStackTrace();
            }
        }
    }

    /**
     * Reads child_node_hash from the first row with this remote_name, so the loop runs at most
     * once. Returns "" when no row matches or on error, and null when the stored value is NULL.
     */
    public final String getChildNodeHash(String remoteName) {
        String childNodeHash = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = getDatabase();
            cursor = sqLiteDatabase.rawQuery("select child_node_hash from node_list where remote_name=? limit 1", new String[]{remoteName});
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    childNodeHash = cursor.getString(cursor.getColumnIndex("child_node_hash"));
                    cursor.moveToNext();
                }
            }
            return childNodeHash;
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
        return childNodeHash;
    }

    /**
     * Number of rows with exactly this remote_name; 0 when there are none or when the query
     * throws.
     */
    public final int countByRemoteName(String remoteName) {
        Cursor cursor = null;
        int count = 0;
        try {
            SQLiteDatabase sQLiteDatabase = getDatabase();
            cursor = sQLiteDatabase.rawQuery("select count(_id) as count from node_list where remote_name=?", new String[]{remoteName});
            if (cursor != null && cursor.moveToFirst()) {
                int i = cursor.getColumnIndexOrThrow("count");
                while (!cursor.isAfterLast()) {
                    count = cursor.getInt(i);
                    cursor.moveToNext();
                }
            }
            return count;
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
        return count;
    }

    /**
     * Number of rows whose parent_path equals parentPath; 0 when there are none or when the query
     * throws.
     */
    public final int countChildren(String parentPath) {
        Cursor cursor = null;
        int count = 0;
        try {
            SQLiteDatabase sqLiteDatabase = getDatabase();
            cursor = sqLiteDatabase.rawQuery("select count(_id) as count from node_list where parent_path=?", new String[]{parentPath});
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    count = cursor.getInt(cursor.getColumnIndex("count"));
                    cursor.moveToNext();
                }
            }
            return count;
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
        return count;
    }

    /**
     * Runs all queued prefix deletes now, whatever their number; nothing happens if the queue is
     * empty.
     */
    public final void flushPendingPrefixDeletes() {
        writeBatch(pendingPrefixDeletes);
    }

    /**
     * Runs all queued exact-name deletes now, whatever their number; nothing happens if the queue
     * is empty.
     */
    public final void flushPendingNameDeletes() {
        deleteByRemoteNames(pendingNameDeletes);
    }

    // Queued deletes are run once 300 have piled up.
    public final void queuePrefixDelete(String name) {
        // Prefixes queued below the threshold are deleted only on a flush or a deletePrefixNow
        // call.
        pendingPrefixDeletes.add(name);
        if (pendingPrefixDeletes.size() >= 300)
            writeBatch(pendingPrefixDeletes);

    }


    /**
     * Exact-name counterpart of queuePrefixDelete with the same 300-entry threshold; smaller
     * queues wait for flushPendingNameDeletes or deleteNameNow.
     */
    public final void queueNameDelete(String name) {
        pendingNameDeletes.add(name);
        if (pendingNameDeletes.size() >= 300)
            deleteByRemoteNames(pendingNameDeletes);
    }

}
