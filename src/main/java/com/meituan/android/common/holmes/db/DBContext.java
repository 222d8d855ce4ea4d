package com.meituan.android.common.holmes.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * DB Context
 * get availableDb, conditional write
 */
public class DBContext extends ContextWrapper {

    Context baseContext;

    /**
     * Constructs an {@link DBContext} that delegates work to the given context.
     *
     * @param base The base context which will be delegated to.
     */
    public DBContext(Context base) {
        super(base);
        this.baseContext = base;
    }
    /**
     * Free-space threshold in MB, applied to internal and external storage alike.
     */
    public static long MIN_FREE_MB = 20;

    /*
     * An existing database file is used where it lies; otherwise internal storage is
     * preferred while it has at least MIN_FREE_MB free, then external storage.
     */
    @Override
    public File getDatabasePath(String name) {
        // An existing file wins over a free-space check, so an existing database is not split
        // across two locations.
        File file = super.getDatabasePath(name);
        if (file.exists()) {
            return file;
        }
        File externalFile = getExternalDatabaseFile(name);
        if (externalFile.exists()) {
            return externalFile;
        }
        long dataLeftMb = DBUtil.getDataFreeMb();
        // Example: with 19 MB free internally and 50 MB externally, a new database goes to
        // external storage.
        if (dataLeftMb >= MIN_FREE_MB) {
            return file;
        }
        long externalLeftMb = DBUtil.getExternalFreeMb();
        if (externalLeftMb >= MIN_FREE_MB) {
            return externalFile;
        }
        // When neither storage has MIN_FREE_MB free, the internal path is used anyway.
        return file;
    }

    @Override
    public String getPackageName() {
        return baseContext.getPackageName();
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // mode is not passed on. The path goes through getDatabasePath, so SQLiteOpenHelper opens
        // the location chosen above.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // errorHandler and mode are not passed on.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    private File getExternalDatabaseFile(String relativePathToName) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new File(baseContext.getExternalFilesDir(null), relativePathToName);
        }
        // If external storage is not mounted, this yields the internal path. The external
        // existence check then just re-checks the internal file.
        return super.getDatabasePath(relativePathToName);
    }
}
