package com.sankuai.xm.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.callback.CallbackHelper;
import com.sankuai.xm.base.service.IService;
import com.sankuai.xm.base.util.TextUtils;

/**
 * A database of the SDK, handed out as a service: its init opens the file (on Android's SQLite),
 * creates the tables the first time and lets the subclass build its table proxies.
 */
public abstract class BaseDBProxy implements IService {
    protected Context context;
    private DBDatabase database;

    /**
     * Takes the app the database belongs to; prepare opens it, at the version getDbVersion gives
     * (this SQLite needs nothing else of the config, and no encryption).
     */
    protected void setupDatabase(Context context, DBConfig config, String dbName, boolean encrypted) {
        this.context = context;
    }

    protected String getDbPath(String dbFileName) {
        return DBUtils.getDbPath(context, dbFileName);
    }

    /** Opens the database: 0, or -1 while it can't be opened yet. */
    protected int prepare() {
        String path = getDbPath(getDbFileName());
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        database = new AndroidDatabase(db);
        createVCardDBProxy();
        if (db.getVersion() == 0) {
            onDatabaseCreated(database);
            db.setVersion(getDbVersion(getDbFileName()));
        }
        onDatabaseOpened(database);
        return 0;
    }

    @Override
    public int init() {
        return prepare();
    }

    public DBDatabase getDatabase() {
        return database;
    }

    /** Closes and deletes the database file; the callback hears whether it went. */
    protected void deleteDatabase(String dbFileName, Callback<Boolean> callback) {
        if (database != null) {
            database.close();
            database = null;
        }
        CallbackHelper.onSuccess(callback, context.deleteDatabase(dbFileName));
    }

    public abstract DBOpenListener getOpenListener();

    public abstract int getDbVersion(String dbFileName);

    public abstract String getDbName();

    protected abstract String getDbFileName();

    protected abstract void onDatabaseCreated(DBDatabase db);

    protected abstract void onDatabaseOpened(DBDatabase db);

    /** Builds the card table's proxy before the tables are created. */
    protected abstract void createVCardDBProxy();
}
