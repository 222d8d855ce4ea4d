/*
 * Creates the SQLite cache database with three tables of one layout, all made through the parent's
 * createTable.
 */
package com.dianping.dataservice.mapi.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dianping.dataservice.cache.impl.CacheDatabaseHelper;

/**
 * The mapi cache database: c0 critical, c1 default, c2 service (see NormalCacheService).
 */
public class DPCacheDatabaseHelper extends CacheDatabaseHelper {

	private static final String NAME = "mapicache.db";
	private static final int VERSION = 1;
	/**
	 * onCreate and onUpgrade both walk this list, so a table added here is created on a new
	 * database and dropped on upgrade.
	 */
	private static final String[] TABLES = {"c0", "c1", "c2"};

	public DPCacheDatabaseHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			createTable(db, table);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			dropTable(db, table);
		}
		onCreate(db);
	}
}
