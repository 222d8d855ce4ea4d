/*
 * Opens a WCDB SQLite database encrypted with the given password and, when the database is first
 * created, sets up a DB_INFO key-value table that records the schema version.
 */
package com.sankuai.saas.foundation.storage.db;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context, @NonNull String name, @NonNull String pwd) {
        // Passing DATABASE_VERSION here decides whether onCreate or onUpgrade runs when the
        // database is opened.
        super(context, name, pwd.getBytes(), null, null, DATABASE_VERSION, null);
    }

    /**
     * 需要升级时请直接覆写该方法
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists DB_INFO (key TEXT PRIMARY KEY NOT NULL, value TEXT TEXT NOT NULL)");
        //记录版本号
        db.execSQL("replace into DB_INFO (key, value) values ('version', " + DATABASE_VERSION + ")");
    }
}
