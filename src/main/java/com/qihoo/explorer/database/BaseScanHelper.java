/*
 * Stores scanned local files in one SQLite file that holds two tables of the same shape, and each
 * subclass picks the table its calls work on through getTableName. Files enter through addFile or
 * addFiles, which build a ScanFileItem and hand it to the subclass's onFileFound; lists are then
 * passed to saveFiles, updatePaths or deleteFiles, which write them in one transaction and clear
 * them on success. Queries read rows by category or by album_path, the parent folder with a
 * trailing separator. All subclasses share the static connection, and the public queries and the
 * batch writes hold the static lock.
 */
package com.qihoo.explorer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.model.ScanFileItem;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileTypeResolver;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseScanHelper extends SQLiteOpenHelper {
	
	protected final String TAG = "BaseScanHelper";
	protected static final String DB_NAME = "db_scan_file.db";
	protected static final int DB_VERSION = 3;
	
	/**
	 * Static, so every subclass uses one connection; getDatabase opens it lazily through the
	 * getDbHelper of whichever instance calls first.
	 */
	protected static SQLiteDatabase database = null;
	
	protected static final int BATCH_SIZE = 300;
	
	/**
	 * Static, so one monitor guards the shared connection for all subclasses and both tables.
	 */
	protected static Object lock = new Object();
	
	public BaseScanHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	private BaseScanHelper(Context context, String name,
			CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	private static String getDbName() {
		return DB_NAME;
	}

	private static int getDbVersion() {
		return DB_VERSION;
	}

	/**
	 * An index outside AppConstants.CATEGORY_TYPES returns an empty list instead of failing; a
	 * valid index selects the category that is queried.
	 */
	private List<FileItem> getFilesByIndex(int index){
		List<FileItem> list = new ArrayList<FileItem>();
		if (index < AppConstants.CATEGORY_TYPES.length && index >= 0) {
			FileCategory2 fc;
			fc = AppConstants.CATEGORY_TYPES[index];
			List<FileItem> results = queryByCategory(fc);
			list = results;
		}
		return list;
	}
	
	public final List<FileItem> queryByCategory(FileCategory2 category) {
		List<FileItem> list = new ArrayList<FileItem>();
		synchronized (lock) {
			Cursor cursor = null;
			try {
				// The category is bound as its string form, the same form saveFiles writes through
				// toString, so matching depends on that shared form. Rows come back sorted by file
				// name.
				cursor = getDatabase().rawQuery("select size, path from " + getTableName() + " where category=? order by name", new String[] {String.valueOf(category)});
				if (null != cursor && cursor.moveToFirst()) {
					final int pathIndex = cursor.getColumnIndexOrThrow("path");
					final int sizeIndex = cursor.getColumnIndexOrThrow("size");
					while (!cursor.isAfterLast()) {
						FileItem item = new FileItem(cursor.getString(pathIndex), cursor.getLong(sizeIndex));
						list.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				// A failure is printed and the rows read so far are returned, so callers get a
				// partial or empty list rather than an exception.
				e.printStackTrace();
			}finally{
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}
	
	private long getTotalSize(int index){
		long sum = 0;
		if (index < AppConstants.CATEGORY_TYPES.length && index >= 0) {
			FileCategory2 fc;
			fc = AppConstants.CATEGORY_TYPES[index];
			synchronized (lock) {
				Cursor cursor = null;
				try {
					// An aggregate without GROUP BY yields a single row, so the loop reads one
					// value; if the cursor is null or empty the sum stays 0.
					cursor = getDatabase().rawQuery("select sum(size) as sum from " + getTableName() + " where category=?", new String[] {String.valueOf(fc)});
					if (null != cursor && cursor.moveToFirst()) {
						final int sumIndex = cursor.getColumnIndexOrThrow("sum");
						while (!cursor.isAfterLast()) {
							sum = cursor.getLong(sumIndex);
							cursor.moveToNext();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (null != cursor) {
						try {
							cursor.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return sum;
	}
	
	/**
	 * Called once for each item that addFile or addFiles builds; nothing in this class writes the
	 * item, so storing it is up to the subclass.
	 */
	abstract protected void onFileFound(ScanFileItem file);
	
	public final void addFile(String path) {
		final File file = new File(path);
		if (file.exists()) {
			// For "/sdcard/DCIM/a.jpg" the item gets name "a.jpg", album "DCIM" and album_path
			// "/sdcard/DCIM/". A path that does not exist is skipped without notice.
			final ScanFileItem fileInfo = new ScanFileItem(file.length(), path, file.getName(),
					FileTypeResolver.getCategory(file), file.getParentFile().getName(), file.getParent()+File.separator);
			onFileFound(fileInfo);
		}
	}

	protected final void saveFiles(List<ScanFileItem> list) {
		if (list.size() == 0) {
			return;
		}
		synchronized (lock) {
			SQLiteDatabase sqldb = getDatabase();
			try {
				// REPLACE relies on the UNIQUE path column: a row with the same path is deleted
				// and a new one inserted, so scanning a file again updates its row instead of
				// adding a second one. ext is always stored as an empty string.
				String sql = "replace into " + getTableName()
						+ " (path, name, size, category, album, album_path, ext) values (?, ?, ?, ?, ?, ?, ?)";
				sqldb.beginTransaction();
				
				for (int i = 0; i < list.size(); i++) {
					ScanFileItem info = list.get(i);
					sqldb.execSQL(sql, new Object[] { info.path, info.name, info.size, info.category.toString(), info.album, info.albumPath, "" });
				}
				
				sqldb.setTransactionSuccessful();
				// The list is cleared only after every row was written; on SQLException
				// endTransaction rolls the batch back and the items stay in the list for the next
				// call.
				list.clear();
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

	public final void addFiles(List<FileItem> items, FileCategory2 category){
		if (items == null|| items.size()<=0) {
			return;
		}
		// Iterates over a copy, so the caller's list is left as it was; null entries are skipped
		// and notifyChanged fires once after all items.
		List<FileItem> fileItems = new ArrayList<FileItem>(items);
		for (FileItem item : fileItems) {
			if (item != null) {
				File file = item.getFile();
				ScanFileItem sitem = new ScanFileItem(item.getFileSize(), file.getAbsolutePath(), file.getName(),
						category, file.getParentFile().getName(), file.getParent()+File.separator);
				onFileFound(sitem);
			}
		}
		notifyChanged();
	}
	
	
	/**
	 * 根据路径，修改相册表头路径和相册名.
	 * 
	 * @param paths
	 * @param fileItems
	 *            新保存的文件信息,目标路径
	 */
	protected final void updatePaths(List<String> paths, List<String> fileItems) {
		// paths holds the old paths and fileItems the new path at the same index; an empty list or
		// lists of different lengths change nothing.
		if (paths.isEmpty() || fileItems.isEmpty() || paths.size()!=fileItems.size()) {
			return;
		}
		synchronized (lock) {
			SQLiteDatabase sqldb = getDatabase();
			try {
				// Old paths match case-insensitively, and album and album_path are recomputed from
				// the new path through FileUtils.
				String sql = "update " + getTableName() + " set album_path=?, album=?, path=? where LOWER(path)=LOWER(?)";
				sqldb.beginTransaction();
				
				for (int i=0, size=paths.size(); i<size; i++) {
					String filePath = fileItems.get(i);
					String albumName = FileUtils.getParentName(filePath);
					String parentPath = FileUtils.getParentDirectory(filePath);
					
					sqldb.execSQL(sql, new Object[] { parentPath, albumName, filePath, paths.get(i)});
				}
				
				sqldb.setTransactionSuccessful();
				// Both lists are cleared only on success; after an SQLException they keep their
				// entries and the transaction is rolled back.
				paths.clear();
				fileItems.clear();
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
	
	/**
	 * 删除本地数据库里的指定文件.
	 * 
	 * @param paths
	 *            要删除的文件路径数组
	 */
	protected final void deleteFiles(List<String> paths) {
		if (paths.size() == 0) {
			return;
		}
		synchronized (lock) {
			SQLiteDatabase sqldb = getDatabase();
			try {
				// The comparison ignores letter case, so a path given in a different case still
				// removes its row.
				String sql = "delete from " + getTableName()+" where LOWER(path)=LOWER(?)";
				sqldb.beginTransaction();
				
				for (int i = 0; i < paths.size(); i++) {
					sqldb.execSQL(sql, new Object[] { paths.get(i) });
				}
				
				sqldb.setTransactionSuccessful();
				paths.clear();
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
	
    /**
     * 根据相册表头路径， 获取属于该属于该相册的所有图片文件路径
     * @return
     */
	public final List<String> queryPathsByAlbumPath(String albumPath) {
		List<String> list = new ArrayList<String>();
		FileCategory2 category = FileCategory2.IMAGE;
		synchronized (lock) {
			Cursor cursor = null;
			try {
				// Only IMAGE rows in this album are returned, ordered so the most recently
				// inserted row comes first.
				cursor = getDatabase().rawQuery("select path, size from " + getTableName() + " where category=? and LOWER(album_path)=LOWER(?) order by _id desc", new String[] {String.valueOf(category), albumPath});
				if (null != cursor && cursor.moveToFirst()) {
					final int pathIndex = cursor.getColumnIndexOrThrow("path");
					while (!cursor.isAfterLast()) {
						list.add(cursor.getString(pathIndex));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}
	
    /**
     * 根据相册表头路径， 获取属于该属于该相册的所有图片path与size
     * @return
     */
	public final ArrayList<FileItem> queryByAlbumPath(String albumPath) {
		ArrayList<FileItem> list = new ArrayList<FileItem>();
		FileCategory2 category = FileCategory2.IMAGE;
		synchronized (lock) {
			Cursor cursor = null;
			try {
				cursor = getDatabase().rawQuery("select path, size from " + getTableName() + " where category=? and LOWER(album_path)=LOWER(?) order by _id desc", new String[] {String.valueOf(category), albumPath});
				if (null != cursor && cursor.moveToFirst()) {
					final int pathIndex = cursor.getColumnIndexOrThrow("path");
					final int sizeIndex = cursor.getColumnIndexOrThrow("size");
					while (!cursor.isAfterLast()) {
						// Size is read with getLong here, as in queryByCategory.
						FileItem item = new FileItem(cursor.getString(pathIndex), cursor.getLong(sizeIndex));
						list.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}
	
	
	protected abstract String getTableName();
	
	protected abstract BaseScanHelper getDbHelper();
	
	protected abstract void notifyChanged();
	
	/**
	 * 返回本地数据库， 执行获取属于该相册文件的相关操作
	 * @return
	 */
	protected final SQLiteDatabase getDatabase() {
		// Opens once through the subclass's getDbHelper; later calls from any subclass return the
		// same connection.
		if (database == null) {
			database = getDbHelper().getWritableDatabase();
		}
		return database;
	}
	
    /**
     * 根据相册表头路径，删除本地数据库内该相册下所有文件
     * @return
     */
	public final boolean deleteByAlbumPath(String path) {
		boolean flag = true;
		// album_path is stored with a trailing separator, so "/sdcard/DCIM" becomes
		// "/sdcard/DCIM/" before matching. Returns false only when the delete throws SQLException;
		// deleting zero rows still returns true.
		if (!path.endsWith(File.separator)) {
			path = path+File.separator;
		}
		synchronized (lock) {
			SQLiteDatabase sqldb = getDatabase();
			try {
				String sql = "delete from " + getTableName()+" where LOWER(album_path)=LOWER(?)";
				sqldb.beginTransaction();
				sqldb.execSQL(sql, new Object[] { path });
				sqldb.setTransactionSuccessful();
			} 
			catch (SQLException e) {
				flag = false;
				e.printStackTrace();
			}
			finally {
				if (null != sqldb) {
					sqldb.endTransaction();
				}
			}
		}
		return flag;
	}
	
	/**
	 * 根据文件路径，删除该文件
	 * @param path
	 * @return
	 */
	private synchronized boolean deleteByPath(String path) {
		SQLiteDatabase db = getDatabase();
		String where = "LOWER(path)=LOWER(?)";
		// Returns true when at least one row matched the path, ignoring letter case.
		int updateCount = db.delete(getTableName(), where, new String[] { String.valueOf(path) });
		return updateCount > 0;
	}
	
	/**
	 * 清空本地数据库中的所有文件信息.
	 */
	public final void clearAll() {
		synchronized (lock) {
			SQLiteDatabase sqldb = getDatabase();
			try {
				String sql = "delete from " + getTableName();
				sqldb.execSQL(sql);
				
				// Resetting this table's sqlite_sequence entry makes the next AUTOINCREMENT _id
				// start again at 1. The two statements run without a transaction, so each one
				// commits on its own.
				String updateSQL = "update sqlite_sequence set seq=0 where name=?";
				sqldb.execSQL(updateSQL, new String[]{getTableName()});
			} 
			catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * 根据表头路径，获取相册名， 文件数量,封面
     * @return
     */
	public final ArrayList<FileItem> queryAlbumSummaries() {
		ArrayList<FileItem> list = new ArrayList<FileItem>();
		FileCategory2 category = FileCategory2.IMAGE;
		synchronized (lock) {
			Cursor cursor = null;
			try {
				// Each group is one album folder compared without letter case; count is its number
				// of images, and surface_path is the path of one row that SQLite picks from that
				// group.
				cursor = getDatabase().rawQuery("select count(*) as count, path as surface_path from " + getTableName() + " where category=? group by LOWER(album_path)", new String[] {String.valueOf(category)});
				if (null != cursor && cursor.moveToFirst()) {
					final int indexCount = cursor.getColumnIndexOrThrow("count");
					final int indexPath = cursor.getColumnIndexOrThrow("surface_path");
					while (!cursor.isAfterLast()) {
						FileItem item = new FileItem(cursor.getInt(indexCount), cursor.getString(indexPath));
						list.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        // Both tables are created in the same file whichever subclass opens it, so ScanNewDatabase
        // and ScanLastDatabase share one schema and one connection.
        String sql = "create table if not exists "
        		+ ScanNewDatabase.NEW_TABLE
        		+ " (_id integer primary key autoincrement, path varchar(255) UNIQUE, name varchar(255), size integer" +
        			", category varchar(20), album varchar(255), ext text, album_path varchar(255));";
        db.execSQL(sql);
        
		sql = "create table if not exists "
				+ ScanLastDatabase.LAST_TABLE
				+ " (_id integer primary key autoincrement, path varchar(255) UNIQUE, name varchar(255), size integer"
				+ ", category varchar(20), album varchar(255), ext text, album_path varchar(255));";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//升级数据库表，由path和name计算album_path字段
		if (oldVersion == 1 && newVersion == 3) {
			//更新new表
			String tableName = "__temp__" + ScanNewDatabase.NEW_TABLE;
			// Only the exact version pairs 1 to 3 and 2 to 3 are handled; any other pair leaves
			// the tables as they are. Each table is renamed aside, recreated with the current
			// schema, filled from the renamed copy, which is then dropped; the first DROP clears a
			// temp table left behind by an earlier run so the rename can proceed.
			db.execSQL("DROP TABLE IF EXISTS " + tableName);
			db.execSQL("ALTER TABLE " + ScanNewDatabase.NEW_TABLE + " RENAME TO " + tableName);
	        String sql = "CREATE TABLE "
	        		+ ScanNewDatabase.NEW_TABLE
	        		+ " (_id integer primary key autoincrement, path varchar(255) UNIQUE, name varchar(255), size integer" +
	        			", category varchar(20), album varchar(255), ext text, album_path varchar(255));";
	        db.execSQL(sql);
	        // SELECT * with one computed column appended fills the new table by position, so the
	        // old table's columns must match the first seven new columns in order. substr from 0
	        // with length 1+len(path)-len(name) returns len(path)-len(name) characters: "/a/b.jpg"
	        // with name "b.jpg" gives "/a/". REPLACE lets a later row with a duplicate path
	        // overwrite an earlier one.
	        sql = "REPLACE INTO " + ScanNewDatabase.NEW_TABLE + " SELECT *,substr(path,0,1+length(path)-length(name)) as album_path FROM " + tableName;
	        db.execSQL(sql);
	        db.execSQL("DROP TABLE IF EXISTS " + tableName);
	        
	        //更新last表
			tableName = "__temp__" + ScanLastDatabase.LAST_TABLE;
			db.execSQL("DROP TABLE IF EXISTS " + tableName);
			db.execSQL("ALTER TABLE " + ScanLastDatabase.LAST_TABLE + " RENAME TO " + tableName);
			sql = "CREATE TABLE "
					+ ScanLastDatabase.LAST_TABLE
					+ " (_id integer primary key autoincrement, path varchar(255) UNIQUE, name varchar(255), size integer"
					+ ", category varchar(20), album varchar(255), ext text, album_path varchar(255));";
			db.execSQL(sql);
			sql = "REPLACE INTO " + ScanLastDatabase.LAST_TABLE + " SELECT *,substr(path,0,1+length(path)-length(name)) as album_path FROM " + tableName;
	        db.execSQL(sql);
	        db.execSQL("DROP TABLE IF EXISTS " + tableName);
		}
		
		//升级数据库表，重建new表和last表并保留原有数据
		if (oldVersion == 2 && newVersion == 3) {
			//更新new表
			String tableName = "__temp__" + ScanNewDatabase.NEW_TABLE;
			db.execSQL("DROP TABLE IF EXISTS " + tableName);
			db.execSQL("ALTER TABLE " + ScanNewDatabase.NEW_TABLE + " RENAME TO " + tableName);
	        String sql = "CREATE TABLE "
	        		+ ScanNewDatabase.NEW_TABLE
	        		+ " (_id integer primary key autoincrement, path varchar(255) UNIQUE, name varchar(255), size integer" +
	        			", category varchar(20), album varchar(255), ext text, album_path varchar(255));";
	        db.execSQL(sql);
	        // Rows copy by position with nothing appended, so the version-2 table must already
	        // have the eight current columns in this order.
	        sql = "REPLACE INTO " + ScanNewDatabase.NEW_TABLE + " SELECT * FROM " + tableName;
	        db.execSQL(sql);
	        db.execSQL("DROP TABLE IF EXISTS " + tableName);
	        
	        //更新last表
			tableName = "__temp__" + ScanLastDatabase.LAST_TABLE;
			db.execSQL("DROP TABLE IF EXISTS " + tableName);
			db.execSQL("ALTER TABLE " + ScanLastDatabase.LAST_TABLE + " RENAME TO " + tableName);
			sql = "CREATE TABLE "
					+ ScanLastDatabase.LAST_TABLE
					+ " (_id integer primary key autoincrement, path varchar(255) UNIQUE, name varchar(255), size integer"
					+ ", category varchar(20), album varchar(255), ext text, album_path varchar(255));";
			db.execSQL(sql);
			sql = "REPLACE INTO " + ScanLastDatabase.LAST_TABLE + " SELECT * FROM " + tableName;
	        db.execSQL(sql);
	        db.execSQL("DROP TABLE IF EXISTS " + tableName);
		}
	}
	

}
