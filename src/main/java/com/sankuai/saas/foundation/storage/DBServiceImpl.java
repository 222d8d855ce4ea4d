/*
 * Wraps a lazily created DBHelper, opened with the storageDBName and storageDBPassword params,
 * behind RxJava observables. These cover single statements, transactions, raw queries and a
 * version number kept in the DB_INFO table. Each public method first calls init on the calling
 * thread, then returns a cold Observable whose database work runs only when it is subscribed.
 */
package com.sankuai.saas.foundation.storage;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.storage.db.DBHelper;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.IOUtils;
import com.sankuai.saas.framework.utils.Preconditions;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.List;

import rx.Observable;

@Service(service = DBService.class)
final class DBServiceImpl extends ABundleService implements DBService {
    /**
     * volatile for the double-checked locking in init, so a thread that skips the lock still sees
     * a fully built helper.
     */
    private volatile DBHelper dbHelper;

    private void init () {
        if (dbHelper == null) {
            synchronized (this) {
                if (dbHelper == null) {
                    // These checks run in init, outside any Observable, so a missing name or
                    // password reaches the caller of the public method directly rather than as
                    // onError.
                    String name = SaContext.getParam("storageDBName");
                    String password = SaContext.getParam("storageDBPassword");
                    Preconditions.requireNonEmptyWithMessage(name, "the db name shouldn't be empty");
                    Preconditions.requireNonEmptyWithMessage(password, "the db password shouldn't be empty");
                    dbHelper = new DBHelper(SaContext.getContext(), name, password);
                }
            }
        }
    }

    @Override
    public Observable<Boolean> execInTransaction(List<String> args) {
        init();
        // Empty or null statements are dropped; if none remain, the filter stops the stream and it
        // completes without emitting.
        return Observable.from(CollectionUtils.emptyIfNull(args)).filter(s -> !TextUtils.isEmpty(s))
                .toList().filter(CollectionUtils::isNotEmpty).map(sqls -> {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    try {
                        // If any execSQL fails, setTransactionSuccessful is skipped, so
                        // endTransaction rolls the whole batch back and the exception reaches
                        // onError; true is emitted only after a commit.
                        db.beginTransaction();
                        for (String sql : sqls) {
                            db.execSQL(sql);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    return true;
                });
    }

    @Override
    public Observable<Boolean> execSql(@NonNull String sql) {
        init();
        return Observable.fromCallable(() -> {
            // Checked inside fromCallable, so an empty sql arrives as onError on subscription.
            Preconditions.requireNonEmptyWithMessage(sql, "the sql shouldn't be empty");
            return dbHelper.getWritableDatabase();
        }).map(db -> {
            try {
                db.execSQL(sql);
            } finally {
                // The database handle is closed after this single statement, whether or not the
                // statement succeeded.
                db.close();
            }
            return true;
        });
    }

    @Override
    public Observable<Integer> getVersion() {
        init();
        return Observable.fromCallable(() -> dbHelper.getReadableDatabase())
                .map(db -> db.rawQuery("select value from DB_INFO where key = 'version'", null))
                .map(cursor -> {
                    // Stays 0 when the cursor is null, has no version row, or its value cannot be
                    // read; read errors go to CodeLogger instead of onError.
                    int version = 0;
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                version = cursor.getInt(0);
                            }
                        } catch (Exception e) {
                            CodeLogger.reportErrorWithDefaultTitle("db", "readVersion", "result", null, e);
                        } finally {
                            IOUtils.closeQuietly(cursor);
                        }
                    }
                    return version;
                });
    }

    @Override
    public Observable<android.database.Cursor> querySql(@NonNull String sql) {
        init();
        // The Cursor is emitted open, so the subscriber owns it and must close it.
        return Observable.fromCallable(() -> {
            Preconditions.requireNonEmptyWithMessage(sql, "the sql shouldn't be empty");
            return dbHelper.getReadableDatabase();
        }).map(db -> db.rawQuery(sql, null));
    }

    @Override
    public Observable<Boolean> setVersion(int version) {
        init();
        return Observable.fromCallable(() -> {
            // A version below 1 fails inside the callable and surfaces as onError; for example,
            // setVersion(0) writes nothing.
            Preconditions.checkInRangeWithMessage(version, 1, Integer.MAX_VALUE,
                    "version must greater than 0");
            // The version is bound as an argument and written to the 'version' row of DB_INFO that
            // getVersion reads.
            dbHelper.getWritableDatabase().execSQL("replace into DB_INFO (key, value) values ('version', ?)",
                    new Object[] {version});
            return true;
        });
    }
}
