/*
 * Creates and opens the SQLite database that stores resource records, with the file kept in the
 * loader directory instead of the app's database folder. On first open, SQLiteOpenHelper calls
 * onCreate, which builds the resource table and then a unique index over name, business and
 * version, so each such triple appears at most once. Any change of DATABASE_VERSION, up or down,
 * drops the table and rebuilds it empty.
 */
package com.meituan.met.mercury.load.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meituan.met.mercury.load.core.DDLoaderContext;

import java.io.File;

public class ResourceDbHelper extends SQLiteOpenHelper {
    /**
     * tags, url and extraData are the only nullable columns; mode, isNewest and deleteState fall
     * back to 0 when an insert omits them.
     */
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + ResourceContract.ResourceEntry.tableName + " (" +
                    ResourceContract.ResourceEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    ResourceContract.ResourceEntry.name + " TEXT NOT NULL," +
                    ResourceContract.ResourceEntry.business + " TEXT NOT NULL," +
                    ResourceContract.ResourceEntry.version + " TEXT NOT NULL," +
                    ResourceContract.ResourceEntry.md5 + " TEXT NOT NULL," +
                    ResourceContract.ResourceEntry.tags + " TEXT," +
                    ResourceContract.ResourceEntry.url + " TEXT," +
                    ResourceContract.ResourceEntry.localPath + " TEXT NOT NULL," +
                    ResourceContract.ResourceEntry.updateTime + " INTEGER NOT NULL," +
                    ResourceContract.ResourceEntry.mode + " INTEGER NOT NULL DEFAULT 0," +
                    ResourceContract.ResourceEntry.isNewest + " INTEGER NOT NULL DEFAULT 0," +
                    ResourceContract.ResourceEntry.deleteState + " INTEGER NOT NULL DEFAULT 0," +
                    ResourceContract.ResourceEntry.extraData + " BLOB" +
                    ")";

    /**
     * Lacks IF NOT EXISTS, so it only succeeds when the index is absent; dropping the table in
     * onUpgrade also drops this index, letting the rerun onCreate create it again.
     */
    private static final String CREATE_INDEX_SQL = "CREATE UNIQUE INDEX " + ResourceContract.ResourceEntry.indexName +
            " ON " + ResourceContract.ResourceEntry.tableName + " (" +
            ResourceContract.ResourceEntry.name + ", " +
            ResourceContract.ResourceEntry.business + ", " +
            ResourceContract.ResourceEntry.version + ")";

    private static final String DROP_TABLE_SQL =
            "DROP TABLE IF EXISTS " + ResourceContract.ResourceEntry.tableName;
    /**
     * Raising this value makes existing databases go through onUpgrade, which erases every stored
     * row.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "DDLoader.db";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
        // Must run after the table exists, since the index is defined on its columns.
        db.execSQL(CREATE_INDEX_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all stored data and recreates the table
        db.execSQL(DROP_TABLE_SQL);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Treats a downgrade like an upgrade, so opening with a lower version wipes the table
        // rather than hitting SQLiteOpenHelper's default exception.
        onUpgrade(db, oldVersion, newVersion);
    }

    public ResourceDbHelper(Context context) {
        // An absolute path makes SQLiteOpenHelper place the file under DDLoaderContext.getLoaderDir() instead
        // of the app's default database folder.
        super(context, new File(DDLoaderContext.getLoaderDir(), DATABASE_NAME).getAbsolutePath(),
                null, DATABASE_VERSION);
    }
}
