/*
 * Base SQLiteOpenHelper whose subclasses create or drop cache tables with the four-column layout
 * CacheDBOperateImpl uses: key K as primary key, timestamp T, headers H and body V.
 */
package com.dianping.dataservice.cache.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class CacheDatabaseHelper extends SQLiteOpenHelper {
    public CacheDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    protected void createTable(SQLiteDatabase db, String name) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (K TEXT PRIMARY KEY, T INT8, H TEXT, V BLOB);");
    }

    protected void dropTable(SQLiteDatabase db, String name) {
        db.execSQL("DROP TABLE IF EXISTS " + name);
    }
}
