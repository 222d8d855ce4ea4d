// Stand-in for the IM SDK's extension database (its imextra db module is not in the first commit): one SQLite database per account, holding the session tag table, whose tasks run at once on the caller's thread, one at a time.
package com.sankuai.xm.imextra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.db.AndroidDatabase;
import com.sankuai.xm.base.db.DBDatabase;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.imextra.impl.sessionpresent.db.DBSessionMsgSpecialTag;

public class IMExtraDBProxy {
    private final DBDatabase database;

    public IMExtraDBProxy(Context context, long uid) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, "imextra_" + uid + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                TinyORM.getInstance().createTable(new AndroidDatabase(db), DBSessionMsgSpecialTag.class);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        database = new AndroidDatabase(helper.getWritableDatabase());
    }

    public DBDatabase getDatabase() {
        return database;
    }

    /** Runs the task now; the callback, where given, hears that it ran. */
    public synchronized void execute(Runnable task, Callback<Void> callback) {
        task.run();
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public void beginTransaction(DBDatabase db) {
        db.beginTransaction();
    }

    public void setTransactionSuccessful(DBDatabase db) {
        db.setTransactionSuccessful();
    }

    public void endTransaction(DBDatabase db) {
        db.endTransaction();
    }
}
