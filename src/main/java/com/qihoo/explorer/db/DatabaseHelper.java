package com.qihoo.explorer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cloud node list's database (NodeListProvider.DATABASE_NAME) with its one table NodeList.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;

	final NodeListProvider provider;

	public DatabaseHelper(NodeListProvider provider, Context context) {
		super(context, NodeListProvider.DATABASE_NAME, null, DATABASE_VERSION);
		this.provider = provider;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(NodeListProvider.CREATE_TABLE_SQL);
	}

	/** The list is a cache of the server's tree, so an old table is dropped and made anew. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS NodeList");
		onCreate(db);
	}
}
