package com.meituan.metrics.traffic.trace;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.meituan.metrics.Metrics;

import java.util.LinkedList;
import java.util.List;

/**
 * The traffic traces' daily store: one table of rows keyed by trace type, date and process, each
 * holding a trace's byte counts.
 */
public class TraceSQLHelper extends SQLiteOpenHelper {

    private static final String TABLE = "traffic_trace";
    private static volatile TraceSQLHelper instance;

    private TraceSQLHelper() {
        super(Metrics.getInstance().getContext(), "metrics_traffic_trace.db", null, 1);
    }

    public static TraceSQLHelper getInstance() {
        if (instance == null) {
            synchronized (TraceSQLHelper.class) {
                if (instance == null) {
                    instance = new TraceSQLHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, traffic_key TEXT,"
                + " date TEXT, process_name TEXT, value INTEGER, up INTEGER, down INTEGER, wifi INTEGER,"
                + " mobile INTEGER, foreground INTEGER, background INTEGER, background_mobile INTEGER, business TEXT,"
                + " channel TEXT, enable_bg_play TEXT, count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The rows found (in orderBy's order, at most limit where given), or on failure the error's
     * message (first) and no rows.
     */
    public synchronized Pair<String, LinkedList<ContentValues>> query(String[] columns, String selection,
            String[] selectionArgs, String orderBy, String limit) {
        LinkedList<ContentValues> rows = new LinkedList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, columns, selection, selectionArgs, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                ContentValues cv = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, cv);
                rows.add(cv);
            }
            return new Pair<>(null, rows);
        } catch (Throwable e) {
            return new Pair<>(String.valueOf(e.getMessage()), new LinkedList<ContentValues>());
        }
    }

    /** Deletes a trace's rows of every date. */
    public synchronized void delete(String type) {
        try {
            getWritableDatabase().delete(TABLE, "type=?", new String[]{type});
        } catch (Throwable ignored) {
        }
    }

    public synchronized void delete(String type, String date) {
        try {
            getWritableDatabase().delete(TABLE, "type=? and date=?", new String[]{type, date});
        } catch (Throwable ignored) {
        }
    }

    /**
     * Writes each row: where a row with the same unique columns is stored, its update columns take
     * the new values (added to the stored ones where accumulate is set); otherwise it is inserted.
     */
    public synchronized void save(List<ContentValues> list, String[] updateKeys, String[] uniqueKeys, boolean accumulate) {
        save(list, updateKeys, uniqueKeys, accumulate, false, null);
    }

    /**
     * As above; with replace set a stored row takes the new values as they are, and a new row is
     * inserted with nullColumnHack as {@link SQLiteDatabase#insert} takes it.
     */
    public synchronized void save(List<ContentValues> list, String[] updateKeys, String[] uniqueKeys, boolean accumulate,
            boolean replace, String nullColumnHack) {
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        } catch (Throwable e) {
            return;
        }
        db.beginTransaction();
        try {
            for (ContentValues cv : list) {
                StringBuilder where = new StringBuilder();
                String[] args = new String[uniqueKeys.length];
                for (int i = 0; i < uniqueKeys.length; i++) {
                    where.append(i == 0 ? "" : " and ").append(uniqueKeys[i]).append("=?");
                    args[i] = cv.getAsString(uniqueKeys[i]);
                }
                ContentValues stored = null;
                try (Cursor cursor = db.query(TABLE, updateKeys, where.toString(), args, null, null, null, "1")) {
                    if (cursor.moveToFirst()) {
                        stored = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, stored);
                    }
                }
                if (stored == null) {
                    db.insert(TABLE, nullColumnHack, cv);
                    continue;
                }
                ContentValues update = new ContentValues();
                for (String key : updateKeys) {
                    Long value = cv.getAsLong(key);
                    Long old = stored.getAsLong(key);
                    update.put(key, accumulate && !replace && old != null && value != null ? Long.valueOf(old + value) : value);
                }
                db.update(TABLE, update, where.toString(), args);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
