/*
 * Keeps one SQLite file per user qid, holding the node_list, upload and download tables, and gives
 * subclasses a buffered way to write ContentValues into the table their getTableName names. Rows
 * collect in pendingValues: addValue writes them in one transaction once 300 are waiting, while
 * addAllValues, saveValue and flush write at once. The static connection is shared by all
 * subclasses, and getDatabase checks the open file against the current qid and closes the cached
 * helpers when they differ.
 */
package com.qihoo.explorer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.explorer.util.UserHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class CloudBaseHelper extends SQLiteOpenHelper {
	
	protected final String TAG = "CloudBaseHelper";
	protected static final String DB_NAME_FORMAT = "360cloud_%s.db";
	protected static final int DB_VERSION = 2;

	/**
	 * Once opened, this stays the connection for later instances too, until the user qid
	 * changes.
	 */
	protected static SQLiteDatabase database = null;
	
	/**
	 * Held per instance, unlike the connection; rows stay here after a failed write and go out
	 * with the next one.
	 */
	protected List<ContentValues> pendingValues = new ArrayList<ContentValues>();
	protected static final int BATCH_SIZE = 300;
	
	protected static Object lock = new Object();
	
	public CloudBaseHelper(Context context) {
		// The file name is fixed when the helper is built, from the qid current at that moment;
		// qid 123 gives "360cloud_123.db".
		super(context, String.format(DB_NAME_FORMAT, UserHelper.getUserQid()), null, DB_VERSION);
	}

	private CloudBaseHelper(Context context, String name,
			CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	private void addValues(List<ContentValues> list){
		if (list == null || list.size()<=0) {
			return;
		}
		for (ContentValues item : list) {
			addValue(item);
		}
		flush();
	}
	
	private void writeBatch(List<ContentValues> items) {
		if (items.size() == 0) {
			return;
		}
		synchronized (lock) {
			SQLiteDatabase sqldb = getDatabase();
			try {
				sqldb.beginTransaction();
				
				for (int i = 0; i < items.size(); i++) {
					// replace settles UNIQUE conflicts, such as a repeated remote_name in
					// node_list, by removing the old row before inserting the new one.
					sqldb.replace(getTableName(), null, items.get(i));
				}
				
				sqldb.setTransactionSuccessful();
				// Cleared only after the whole batch succeeded; on SQLException the transaction is
				// rolled back and the rows stay for the next write.
				items.clear();
			} 
			catch (SQLException e) {
				e.printStackTrace();
			}
			finally {
				if (null != sqldb) {
					sqldb.endTransaction();
				}
			}
		}
	}

	private static String getDbName() {
		return String.format(DB_NAME_FORMAT, UserHelper.getUserQid());
	}

	private static int getDbVersion() {
		return DB_VERSION;
	}
	
	public final void addValue(ContentValues item) {
		pendingValues.add(item);
		// Using >= rather than == keeps batches firing even when a failed write has left more than
		// 300 rows waiting.
		if (pendingValues.size() >= BATCH_SIZE) {
			writeBatch(pendingValues);
		}
	}
	
	public final void addAllValues(List<ContentValues> items) {
		pendingValues.addAll(items);
		writeBatch(pendingValues);
	}
	
	public final void saveValue(ContentValues item) {
		pendingValues.add(item);
		writeBatch(pendingValues);
	}
	
	public final void flush(){
		writeBatch(pendingValues);
	}

	protected abstract String getTableName();

	protected abstract CloudBaseHelper getDbHelper();
	
	protected final SQLiteDatabase getDatabase() {
		// Only the file name is compared, since database.getPath gives a full path while getDbName
		// builds just the name.
		if (database != null && !getDbName().equals(new File(database.getPath()).getName())) {
			// The cached helpers were made for the earlier user too, so they are dropped with it.
			CloudListDatabase.closeAll();
			UploadDatabase.closeAll();
			DownloadDbHelper.release();
		}
		if (database == null) {
			database = getDbHelper().getWritableDatabase();
		}
		return database;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String s = "CREATE TABLE IF NOT EXISTS node_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, nid VARCHAR(255), pid VARCHAR(255), qid VARCHAR(255), scid INTEGER, "
                + "status INTEGER, attribute INTEGER, type INTEGER, version INTEGER, count_size LONG, create_time LONG, modify_time LONG, "
                + "favorite INTEGER, remote_name TEXT UNIQUE, parent_path TEXT, file_hash VARCHAR(255), child_node_hash VARCHAR(255), "
                + "preview TEXT, thumb TEXT);";
		db.execSQL(s);
		s = "CREATE TABLE IF NOT EXISTS upload (_id INTEGER PRIMARY KEY AUTOINCREMENT, local_name TEXT, remote_name TEXT, size LONG, time LONG, "
                + "modify_time LONG, name TEXT, hash TEXT, progress TEXT, parent TEXT, status INTEGER)";
		db.execSQL(s);
		s = "CREATE TABLE IF NOT EXISTS download (_id INTEGER PRIMARY KEY AUTOINCREMENT, local_name TEXT, remote_name TEXT, size LONG, time LONG, "
                + "modify_time LONG, name TEXT, hash TEXT, progress TEXT, parent TEXT, status INTEGER)";
		db.execSQL(s);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only node_list is rebuilt; upload and download are untouched. Rows copy by position, and
        // REPLACE keeps the last row copied for any remote_name that occurs twice.
        if (oldVersion == 1 && newVersion == 2) {
            String tableName = "__temp__" + "node_list";
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            db.execSQL("ALTER TABLE " + "node_list" + " RENAME TO " + tableName);
            String s = "CREATE TABLE node_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, nid VARCHAR(255), pid VARCHAR(255), qid VARCHAR(255), scid INTEGER, "
                    + "status INTEGER, attribute INTEGER, type INTEGER, version INTEGER, count_size LONG, create_time LONG, modify_time LONG, "
                    + "favorite INTEGER, remote_name TEXT UNIQUE, parent_path TEXT, file_hash VARCHAR(255), child_node_hash VARCHAR(255), "
                    + "preview TEXT, thumb TEXT);";
            db.execSQL(s);
            s = "REPLACE INTO node_list SELECT * FROM " + tableName;
            db.execSQL(s);
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
	}

}
