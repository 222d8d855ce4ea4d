/*
 * Keeps a local SQLite cache of report rows in one table, capped at 5000 rows by a trigger that
 * drops the lowest autokey before an insert once the cap is reached. getInstance hands out one
 * shared helper, and every read or write method locks on that instance, so calls from different
 * threads run one at a time. insert encrypts url and body before storing them. queryByDay reads
 * rows inside a day window, while deleteByCreateTime and sumColumn act on the rows outside that
 * same window, and deleteByAutokey removes one row by key. Failures are logged and become a null
 * or zero result, or a no-op, instead of being thrown.
 */
package com.soldedor.ad.feedback.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dianping.codelog.NovaCodeLog;

import java.util.ArrayList;
import java.util.List;

class MidasDBHandler extends SQLiteOpenHelper {
    // Database Version
    private static final int DB_VERSION = 1;

    private static final int DB_REVISION = 1;

    // Database Name
    private static final String DB_NAME = "adp-" + "midas-db" + "-cache";

    // midas_cache Table
    private static final String TABLE_NAME = "midas_cache";

    /**
     * volatile so a thread that sees this field set in the double-checked getInstance also sees a
     * fully built object.
     */
    private static volatile MidasDBHandler INSTANCE;

    /**
     * Written into the trigger text when the trigger is created, so changing it affects only
     * databases created afterwards.
     */
    private static final int MAX_ROWS = 5000;

    /**
     * The unlocked check avoids taking the class lock once the instance exists, and the second
     * check inside the lock stops two threads that both saw null from building two helpers; the
     * context passed on the first call is the one kept.
     */
    public static MidasDBHandler getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MidasDBHandler.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MidasDBHandler(context);
                }
            }
        }
        return INSTANCE;
    }

    private MidasDBHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file is first created; the table must exist before the trigger
     * that refers to it is created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
        createTrigger(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void createTable(SQLiteDatabase db) {
        // Columns are declared as autokey, url, data_count, data_params_name, body, create_time,
        // and queryByDay reads them by index 0 to 4, so reordering them breaks it; SQLite fills
        // create_time with local time at insert, and every day-window filter compares against it.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( \n" +
                "autokey INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                "url TEXT, \n" +
                "data_count INTEGER, \n" +
                "data_params_name TEXT, \n" +
                "body TEXT, \n" +
                "create_time TimeStamp DEFAULT (datetime('now','localtime')));";
        db.execSQL(sql);
    }

    /**
     * create trigger
     *
     * @param db SQLiteDatabase
     */
    private void createTrigger(SQLiteDatabase db) {
        StringBuffer stringBuffer = new StringBuffer();
        String triggerName = TABLE_NAME + "_trigger";
        // Before each insert, if the table already holds MAX_ROWS or more rows, the row with the
        // smallest autokey is deleted, which is the oldest because AUTOINCREMENT never reuses
        // keys; at exactly 5000 rows one row goes and the new one comes in, so the count stays at
        // 5000.
        stringBuffer.append("CREATE TRIGGER " + triggerName + " BEFORE INSERT\n ON " + TABLE_NAME +
                " WHEN (SELECT COUNT(*) FROM " + TABLE_NAME + ")>=" + MAX_ROWS + "\n" +
                " BEGIN\n" +
                " DELETE FROM " + TABLE_NAME + " WHERE " + TABLE_NAME + ".autokey IN (SELECT " +
                TABLE_NAME + ".autokey FROM " + TABLE_NAME + " ORDER BY " + TABLE_NAME + ".autokey ASC LIMIT 1)" +
                ";\n END;");
        db.execSQL(stringBuffer.toString());
    }

    /**
     * insert to db
     */
    void insert(String url, int data_count, String params_name, String body) {
        synchronized (this) {
            // Rows without a url or body are dropped without notice; data_count and params_name
            // are stored as given, and params_name may be null.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(body)) {
                try {
                    SQLiteDatabase db = this.getWritableDatabase();

                    ContentValues values = new ContentValues();
                    // url and body are stored as the output of AES.encrypt, and queryByDay hands
                    // back these stored strings without decrypting them.
                    values.put("url", AES.encrypt("CACHE_ENCRYPT_KEY_PLACEHOLDER", url));
                    values.put("data_count", data_count);
                    values.put("data_params_name", params_name);
                    values.put("body", AES.encrypt("CACHE_ENCRYPT_KEY_PLACEHOLDER", body));
                    db.insert(TABLE_NAME, null, values);
                } catch (Exception e) {
                    // Exceptions from opening the database or from encryption are logged and
                    // swallowed, and db.insert's own return value is ignored, so the caller cannot
                    // tell whether the row was written.
                    NovaCodeLog.logErrorWithTag(MidasDBHandler.class, "insert", "error:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * query method
     *
     * @param limit 一次查询最大数量
     * @param value 昨天 传-1
     * @return List<MidasCacheModel>
     */

    List<MidasCacheModel> queryByDay(int limit, int value) {
        // Selects rows stamped from the start of the day value days from today up to, but not
        // including, the start of tomorrow, newest first, at most limit rows; with value -1 on the
        // 10th the window is the 9th 00:00 to the 11th 00:00 local time, i.e. yesterday and today,
        // while value 0 gives today only.
        synchronized (this) {
            List<MidasCacheModel> midasCaches = new ArrayList<>();

            Cursor cursor = null;
            try {
                SQLiteDatabase db = this.getReadableDatabase();

                /*
                  query sql
                    <!--select *from midas_cache where create_time >= datetime('now','localtime','start of day', 'value day') and create_time <
                 datetime('now','localtime','start of day', '+1 day');-->
                 */
                cursor = db.query(TABLE_NAME, // a. table
                        null,
                        "create_time>=datetime('now','localtime','start of day','" + value + " day') AND create_time<datetime('now','localtime','start of day','+1 day')", // b. column for where clause
                        null, // c. values for where clause
                        "", // d. group by
                        "", // e. having
                        "create_time DESC", // f. order by
                        String.valueOf(limit)); // g. limit

                // An empty list, unlike null, means the query ran and nothing matched.
                if (cursor == null) {
                    return midasCaches;
                }

                if (cursor.moveToFirst()) {
                    do {
                        // Columns are read by position, which matches the declared table order
                        // because the query asks for all columns; create_time at index 5 is not
                        // read, NULL integers become 0 and NULL strings stay null.
                        MidasCacheModel midasCache = new MidasCacheModel(
                                (cursor.isNull(0) ? 0 : cursor.getInt(0)),
                                (cursor.isNull(1) ? null : cursor.getString(1)),
                                (cursor.isNull(2) ? 0 : cursor.getInt(2)),
                                (cursor.isNull(3) ? null : cursor.getString(3)),
                                (cursor.isNull(4) ? null : cursor.getString(4)));
                        midasCaches.add(midasCache);
                    } while (cursor.moveToNext());
                }

            } catch (Exception e) {
                NovaCodeLog.logErrorWithTag(MidasDBHandler.class, "query", "error:" + e.getMessage());
                e.printStackTrace();
                // null here, as opposed to an empty list, tells the caller the query failed.
                return null;
            } finally {
                //释放Cursor
                if (cursor != null && !cursor.isClosed()) {
                    // The finally block closes the cursor on every path, including the early
                    // returns above.
                    cursor.close();
                }
            }
            return midasCaches;
        }
    }

    /**
     * delete By Create Time
     */
    int deleteByCreateTime(int value) {
        // Deletes the rows outside the window queryByDay reads for the same value: those before
        // the start of the day value days away and those stamped tomorrow or later; with value -1,
        // everything older than yesterday 00:00 goes. Returns the number deleted, or 0 after a
        // failure, which a caller cannot tell apart from nothing matching.
        synchronized (this) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                // The delete runs in a transaction that commits only if setTransactionSuccessful
                // is reached before endTransaction in the finally block.
                db.beginTransaction();
                /*
                 delete from midas_cache where create_time < datetime('now', 'localtime', 'start of day',
                'value day') or create_time >= datetime('now', 'localtime', 'start of day', '+1 day');
                 */

                int deleted = db.delete(TABLE_NAME, "create_time<datetime('now','localtime','start of day','" + value + " day') OR create_time>=datetime('now','localtime','start of day','+1 day')", null);
                db.setTransactionSuccessful();
                // Returning here still runs the finally block, so the transaction is ended and
                // committed before the count reaches the caller.
                return deleted;

            } catch (Exception e) {
                NovaCodeLog.logErrorWithTag(MidasDBHandler.class, "deleteByCreateTime", "error:" + e.getMessage());
                e.printStackTrace();
            } finally {
                // db stays null if getWritableDatabase threw, so there is no transaction to end;
                // an error from endTransaction itself is logged and swallowed.
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception e) {
                        NovaCodeLog.logErrorWithTag(MidasDBHandler.class, "deleteByCreateTime", "error:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            return 0;
        }
    }

    /**
     * delete By Auto  Key
     */

    void deleteByAutokey(int id) {
        // Removes the one row with that autokey, the value queryByDay reads from column 0 into
        // each MidasCacheModel; an unknown key deletes nothing and reports nothing.
        synchronized (this) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                db.beginTransaction();

                db.delete(TABLE_NAME, // table name
                        "autokey" + " = ?", // selections
                        new String[]{String.valueOf(id)}); //selection args
                db.setTransactionSuccessful();

            } catch (Exception e) {
                NovaCodeLog.logErrorWithTag(MidasDBHandler.class, "deleteByAutokey", "error:" + e.getMessage());
                e.printStackTrace();
            } finally {
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception e) {
                        NovaCodeLog.logErrorWithTag(MidasDBHandler.class, "deleteByAutokey", "error:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    int sumColumn(int value, String sum_column_name) {
        // Sums the named column over exactly the rows deleteByCreateTime would remove for the same
        // value, as long as nothing changes in between; sum_column_name goes straight into the SQL
        // text, so it must name a numeric column of this table such as data_count, and when no
        // rows match, SUM yields NULL.
        synchronized (this) {
            Cursor cursor = null;

            try {
                //拿到存储数据数据库对象
                SQLiteDatabase db = this.getReadableDatabase();
                // sql语法
                String sql = "select sum(" + sum_column_name + ") from " + TABLE_NAME + " where create_time<datetime('now','localtime','start of day', '" + value + " day') or create_time>=datetime('now','localtime','start of day','+1 day');";
                //执行sql语句，得到cursor
                cursor = db.rawQuery(sql, null);

                if (null == cursor) {
                    return 0;
                }
                //判断游标是否有数据，有数据返回Ture
                if (cursor.moveToFirst()) {
                    // Only the first row is read, since an aggregate query without GROUP BY
                    // returns exactly one row.
                    int integer = cursor.getInt(0);
                    return integer;
                }
                return 0;
            } catch (Exception e) {
                NovaCodeLog.logErrorWithTag(MidasDBHandler.class, "sumFinialFailed", "error:" + e.getMessage());
                e.printStackTrace();
                // Failure returns 0, the same value an empty sum produces.
                return 0;

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

}
