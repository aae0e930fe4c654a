/*
 * Exposes a single SQLite table, NodeList, through Android's ContentProvider interface, with one
 * row per node keyed by its name and grouped by parent_path. Reads go through query, which maps
 * the table URI, or a URI ending in a numeric id, onto a strict SQLiteQueryBuilder. Writes go
 * through insert and bulkInsert, which skip any value whose name already has a row. bulkInsert
 * first clears the rows under the same parent directory as its first value. delete treats its
 * selection argument as a command word rather than a SQL clause, and dbHelper must be set by
 * onCreate before any other method runs.
 */
package com.qihoo.explorer.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.yunpan.sdk.android.http.api.NodeByNameFetcher;

import java.io.File;
import java.util.HashMap;

public class NodeListProvider extends ContentProvider {
	// number of rows committed per transaction in bulkInsert
	public static final int BATCH_SIZE = 300;

	/**
	 * TYPE_NODE, TYPE_FILE and METHOD_DELETE_BY_PATH are not column values here but command words
	 * that callers pass as the selection argument of delete.
	 */
	public static final String TYPE_NODE = "node";
	public static final String TYPE_FILE = "file";
    public static final String METHOD_DELETE_BY_PATH = "deleteByPath";
	
	public static final String DATABASE_NAME = "NodeListDB";
	
	/**
	 * Column names in the same order as CREATE_TABLE_SQL; used as the projection when delete and
	 * deleteByParentDir scan rows.
	 */
	String[] COLUMNS = new String[]{
		"_id",
		"attribute",
		"count_size",
		"create_time",
		"favorite",
		"file_hash",
		"modify_time",
		"name",
		"nid",
		"pid",
		"preview",
		"qid",
		"scid",
		"status",
		"thumb",
		"type",
		"version",
        "parent_path",
        "child_nodes_md5"
	};
	
	public DatabaseHelper dbHelper;
	/**
	 * delete runs this again after dropping the table on a "logout" selection, so a schema change
	 * here also changes the rebuilt table.
	 */
	public static final String CREATE_TABLE_SQL = "create table NodeList (_id"
			+ " integer primary key autoincrement, "
			+ "attribute integer,"
			+ "count_size long,"
			+ "create_time long,"
			+ "favorite integer,"
			+ "file_hash TEXT,"
			+ "modify_time long,"
			+ "name TEXT,"
			+ "nid TEXT,"
			+ "pid TEXT,"
			+ "preview TEXT,"
			+ "qid TEXT,"
			+ "scid TEXT,"
			+ "status integer,"
			+ "thumb TEXT,"
			+ "type integer,"
            + "version integer,"
            + "parent_path TEXT,"
            + "child_nodes_md5 TEXT" + ")";

	private static final UriMatcher URI_MATCHER;

	private static final int URI_NODE_LIST = 1;
	private static final int URI_NODE_LIST_ID = 2;
	private static final int URI_RESERVED = 3;
	
	static {
		// Under the authority com.qihoo.explorer.db.nodelistprovider, the path NodeList maps to
		// URI_NODE_LIST and NodeList followed by a numeric segment maps to URI_NODE_LIST_ID; any
		// other URI makes query throw.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.qihoo.explorer.db.nodelistprovider", "NodeList",
				URI_NODE_LIST);
		URI_MATCHER.addURI("com.qihoo.explorer.db.nodelistprovider",
				"NodeList/#", URI_NODE_LIST_ID);
	}

	private static HashMap<String, String> PROJECTION_MAP;


	/**
	 * Walks a full-table cursor and, for each name that isNameValid rejects, deletes all rows
	 * carrying that name; any exception ends the walk and is only printed.
	 */
	private void deleteInvalidNames() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			Cursor all = db.query("NodeList", null, null, null, null, null, null);
			all.moveToFirst();
			while (all.moveToNext()) {
				String curNodeName = all.getString(all
						.getColumnIndexOrThrow("name"));
				if (!isNameValid(curNodeName)) {
					db.delete("NodeList", "name=?",
							new String[] { String.valueOf(curNodeName) });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when the errno field of the NodeByNameFetcher result for this name equals "0";
	 * each call builds a new fetcher.
	 */
	private static boolean isNameValid(String fileName) {
		return new NodeByNameFetcher().getNodeByName(fileName).errno.equals("0");
	}
	
    /**
     * Removes every row whose name, read as a file path, has parent as its direct parent: with
     * parent "/a" the row "/a/b.txt" goes but "/a/c/d.txt" stays, since its parent is "/a/c".
     * Errors are printed and swallowed, and the cursor is closed in finally.
     */
    private void deleteByParentDir(String parent){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("NodeList", COLUMNS, null, null, null, null, null);
            if(cursor != null){
                cursor.moveToFirst();
                do {
                    String childPath = cursor.getString(cursor.getColumnIndex("name"));
                    String currentParent = new File(childPath).getParent();
                    // getParent gives null for a name with no separator, so such rows never match.
                    if (currentParent != null && currentParent.equals(parent)) {
                        db.delete("NodeList", "name = ? ", new String[]{childPath});
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String nodeName;
        ContentValues valuesTemp;
        db = dbHelper.getReadableDatabase();
        SQLiteDatabase dbWritable = dbHelper.getWritableDatabase();
        try {
            dbWritable.beginTransaction();
            // The parent directory of the first value's name decides which rows are cleared, so
            // the whole array is treated as one directory listing; an empty array clears nothing.
            if(values.length > 0){
                valuesTemp = values[0];
                String parentDir = new File((String)valuesTemp.get("name")).getParent();
                deleteByParentDir(parentDir);
            }
            int i = 0;
            for(ContentValues curValue : values){
                nodeName = ((String) curValue.get("name"));
                String query = "select * from NodeList where name=?";
                try {
                    cursor = db.rawQuery(query, new String[]{String.valueOf(nodeName)});
                    if (cursor != null) {
                        // A row found by name=? carries the same name, so the value is skipped and
                        // the existing row kept; only names with no row get inserted.
                        if (cursor.moveToNext()) {
                            if (!nodeName.equals(cursor.getString(cursor.getColumnIndex("name")))) {
                                dbWritable.insert("NodeList", null, curValue);
                            }
                        } else {
                            dbWritable.insert("NodeList", null, curValue);
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
                // Commits each full block and opens a new transaction: with 700 values, commits
                // happen after the 300th and 600th, and the last 100 are committed after the loop.
                if(i >= BATCH_SIZE){
                    dbWritable.setTransactionSuccessful();
                    dbWritable.endTransaction();
                    i = 0;
                    dbWritable.beginTransaction();
                }
            }
            count = values.length;
            dbWritable.setTransactionSuccessful();
            dbWritable.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
    
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// selection is a command word, not SQL, and must be non-null; a word matching none of the
		// four branches deletes nothing, and every path returns 0.
		if (selection.equals("logout")) {
			// drop and recreate the table
			try {
				// Dropping and recreating the table removes all rows in two statements instead of
				// scanning them.
				db.execSQL("DROP TABLE NodeList");
				db.execSQL(CREATE_TABLE_SQL);
			} catch (Exception e) {
				Log.e("MediaSyncService", e.getMessage());
			}
		} else if (selection.equals(TYPE_NODE)) {
			try {
				// First removes every child row whose parent_path equals selectionArgs[0], one _id
				// at a time inside a transaction, then removes the node's own row found by name.
				String groupNodeListQuery = "parent_path = ? ";
				Cursor c = query(UriContract.CONTENT_URI, COLUMNS, groupNodeListQuery, selectionArgs ,
						"type DESC");
				if (c != null) {
					db.beginTransaction();
					while (c.moveToNext()) {
						String deleteQuery = "delete from NodeList where _id = "
								+ c.getString(c.getColumnIndex("_id"));
						try {
							db.execSQL(deleteQuery);
						} catch (SQLException e) {
							e.printStackTrace();
							Log.i("err", "delete failed");
						}
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					c.close();
				}
                String query = "name = ? ";
                Cursor cur = query(UriContract.CONTENT_URI, COLUMNS, query, selectionArgs ,
                        "type DESC");
                if(cur != null){
                    while (cur.moveToNext()) {
                        String deleteQuery = "delete from NodeList where _id = "
                                + cur.getString(cur.getColumnIndex("_id"));
                        try {
                            db.execSQL(deleteQuery);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            Log.i("err", "delete failed");
                        }
                        // The break limits this to the first row matching the name in type DESC
                        // order, so any later rows with the same name remain.
                        break;
                    }
                    cur.close();
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(selection.equals(TYPE_FILE)){
            try {
                String fileQuery = "name = ? ";
                Cursor cur = query(UriContract.CONTENT_URI, COLUMNS, fileQuery, selectionArgs ,
                        "type DESC");
                if(cur != null){
                    while (cur.moveToNext()) {
                        String deleteQuery = "delete from NodeList where _id = "
                                + cur.getString(cur.getColumnIndex("_id"));
                        try {
                            db.execSQL(deleteQuery);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            Log.i("err", "delete failed");
                        }
                        // As in the node branch, only the first row matching the name is removed.
                        break;
                    }
                    cur.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(selection.equals(METHOD_DELETE_BY_PATH)){
		    // Removes all rows under the given parent_path in one statement; with an empty
		    // argument array nothing happens.
		    if(selectionArgs.length > 0){
                try {
                    String deleteQuery = "delete from NodeList where parent_path=?";
                    db.execSQL(deleteQuery, new Object[]{String.valueOf(selectionArgs[0])});
                } catch (SQLException e) {
                    e.printStackTrace();
                    Log.i("err", "deleteByPath failed");
                }
            }
        }
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
        // Follows the same duplicate rule as bulkInsert: a value is stored only if no row already
        // has its name. Always returns null, so callers never get a row URI back.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        db = dbHelper.getReadableDatabase();
        SQLiteDatabase dbWritable = dbHelper.getWritableDatabase();
        String nodeName = (String) values.get("name");
        String query = "select * from NodeList where name=?";
        try {
            cursor = db.rawQuery(query, new String[]{String.valueOf(nodeName)});
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    if (!nodeName.equals(cursor.getString(cursor.getColumnIndex("name")))) {
                        dbWritable.insert("NodeList", null, values);
                    }
                } else {
                    dbWritable.insert("NodeList", null, values);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		return null;
	}

	@Override
	public boolean onCreate() {
		// DatabaseHelper receives this provider and the context; every other method reaches the
		// database only through dbHelper.
		dbHelper = new DatabaseHelper(this, getContext());
		return true;
        
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setStrict(true);
		// Only the two registered URI shapes are served; both read the NodeList table.
		switch (URI_MATCHER.match(uri)) {
		case URI_NODE_LIST: {
			qb.setTables("NodeList");
			qb.setProjectionMap(PROJECTION_MAP);
		}
			break;
		case URI_NODE_LIST_ID: {
			qb.setTables("NodeList");
			qb.setProjectionMap(PROJECTION_MAP);
			// For NodeList/42 the second path segment, 42, becomes the clause _id=42, which is
			// combined with any caller selection.
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
		}
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String orderBy;
		// With no sort order given, rows come back highest _id first.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "_id DESC";
		} else {
			orderBy = sortOrder;
		}

		Cursor c = qb.query(dbHelper.getReadableDatabase(), projection,
				selection, selectionArgs, null, null, orderBy);

		// Registers the URI on the cursor so it can be notified when data under that URI changes.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Updates are not supported: nothing is changed and 0 is returned.
		return 0;
	}

}
