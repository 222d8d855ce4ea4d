/*
 * Defines the SQLite table that holds trace log rows and creates it the first time the database is
 * opened. The helper is built on DBContext, so the file holmes.db goes wherever
 * DBContext.getDatabasePath chooses, internal or external storage. A change of version in either
 * direction drops the table and builds it again, so stored rows do not survive a change of
 * DATABASE_VERSION.
 */
package com.meituan.android.common.holmes.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DB Helper
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION=3;
	public static final String DATABASE_NAME="holmes.db";

	public static final String TABLE_NAME="trace_log";
	public static final String COLUMN_ID="id";
	public static final String COLUMN_SEQ="seq";
	public static final String COLUMN_METHOD_NUMBER="method_number";
	public static final String COLUMN_PROCESS_ID="process_id";
	public static final String COLUMN_THREAD_ID="thread_id";
	public static final String COLUMN_THREAD_NAME="thread_name";
	public static final String COLUMN_VERSION_NAME="version_name";
	public static final String COLUMN_TIME="time";

	public DBHelper(Context context) {
        super(new DBContext(context), DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		createTable(sqLiteDatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,int oldVersion,int newVersion){
		dropTable(sqLiteDatabase);
		createTable(sqLiteDatabase);
	}

	/**
	 * Create table
	 */
	private void createTable(SQLiteDatabase sqLiteDatabase) {
		// AUTOINCREMENT makes SQLite hand out ids that only grow and are never reused after
		// deletes; seq is a separate plain integer, and time is a BIGINT wide enough for a Java
		// long.
		String sql = new StringBuilder("create table ").append(TABLE_NAME).append(" ( ")
				.append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,")
				.append(COLUMN_SEQ).append(" INTEGER,")
				.append(COLUMN_METHOD_NUMBER).append(" TEXT,")
				.append(COLUMN_PROCESS_ID).append(" INTEGER,")
				.append(COLUMN_THREAD_ID).append(" INTEGER,")
				.append(COLUMN_THREAD_NAME).append(" TEXT,")
				.append(COLUMN_VERSION_NAME).append(" TEXT,")
				.append(COLUMN_TIME).append(" BIGINT ) ").toString();
		sqLiteDatabase.execSQL(sql);
	}



    /**
     * SQLiteOpenHelper's default onDowngrade throws, so without this override an older build could
     * not open a newer file; here a downgrade resets the table just like an upgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropTable(db);
		createTable(db);
    }

	/**
	 * Drop table
	 */
	private void dropTable(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}
}
