/*
 * Every read and write goes through DBHelper's one table. insert and insertAll share one
 * transaction path that trims old rows after inserting. All queries order by id descending and
 * apply an optional limit; most then reverse the result so callers get oldest-first lists.
 * queryGroups runs one extra query per matched call, so its cost grows with num.
 */
package com.meituan.android.common.holmes.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meituan.android.common.holmes.bean.TraceLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The trace table's reads and writes. Each write keeps at most the manager's limit of newest rows.
 */
class DBHandler {

    private final DBHelper helper;

    DBHandler(Context context) {
        helper = new DBHelper(context);
    }

    String getDbInfo() {
        // Opens the database, creating it if needed, just to report its file path.
        return helper.getWritableDatabase().getPath();
    }

    int getCount() {
        Cursor cursor = helper.getReadableDatabase().rawQuery("select count(*) from " + DBHelper.TABLE_NAME, null);
        try {
            // An empty cursor gives 0 rather than throwing.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    void insert(TraceLog traceLog) {
        // Routed through insertAll so a single insert is also trimmed to the limit.
        insertAll(Collections.singletonList(traceLog));
    }

    void insertAll(Collection<TraceLog> traceLogs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // All inserts and the trim commit together; if any step throws, endTransaction without
        // setTransactionSuccessful rolls the whole batch back.
        db.beginTransaction();
        try {
            for (TraceLog log : traceLogs) {
                ContentValues values = new ContentValues();
                values.put(DBHelper.COLUMN_SEQ, log.seq);
                values.put(DBHelper.COLUMN_METHOD_NUMBER, log.methodNumber);
                values.put(DBHelper.COLUMN_PROCESS_ID, log.processId);
                values.put(DBHelper.COLUMN_THREAD_ID, log.threadId);
                values.put(DBHelper.COLUMN_THREAD_NAME, log.threadName);
                values.put(DBHelper.COLUMN_VERSION_NAME, log.versionName);
                values.put(DBHelper.COLUMN_TIME, log.time);
                db.insert(DBHelper.TABLE_NAME, null, values);
            }
            // A limit of 0 or below turns trimming off.
            int limit = TraceDBManager.getInstance().getMaxTraceCount();
            if (limit > 0) {
                // Trims by id distance from the newest id, not by row count. For example, with a
                // max id of 1000 and a limit of 200, ids up to 800 are deleted, leaving ids 801 to
                // 1000.
                db.execSQL("delete from " + DBHelper.TABLE_NAME + " where " + DBHelper.COLUMN_ID + " <= (select max("
                        + DBHelper.COLUMN_ID + ") from " + DBHelper.TABLE_NAME + ") - ?", new Object[]{limit});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The newest num rows, oldest first.
     */
    List<TraceLog> queryLatest(int num) {
        // Taking the newest num rows needs descending order plus a limit; the reverse then
        // restores time order.
        return ascending(query(null, null, num));
    }

    /**
     * The newest num calls of the method in the process, oldest first.
     */
    List<TraceLog> queryByMethod(String methodNumber, int num, int processId) {
        return ascending(query(DBHelper.COLUMN_METHOD_NUMBER + " = ? and " + DBHelper.COLUMN_PROCESS_ID + " = ?",
                new String[]{methodNumber, String.valueOf(processId)}, num));
    }

    /**
     * Up to batchSize rows before the id (all rows for an id of 0), newest first.
     */
    List<TraceLog> queryById(long lastId, int batchSize) {
        // Paging goes backward: pass the smallest id of the previous batch to get the next older
        // one. A lastId of 0 or below drops the id bound but still applies batchSize when it is
        // positive.
        if (lastId > 0) {
            return query(DBHelper.COLUMN_ID + " < ?", new String[]{String.valueOf(lastId)}, batchSize);
        }
        return query(null, null, batchSize);
    }

    /**
     * The process's newest num rows, oldest first.
     */
    List<TraceLog> queryByProcess(int processId, int num) {
        return ascending(query(DBHelper.COLUMN_PROCESS_ID + " = ?", new String[]{String.valueOf(processId)}, num));
    }

    /**
     * The newest num calls of the method since startTime, each with the calls on its thread
     * that led to it (at most maxSizePerType rows a group, oldest first).
     */
    List<List<TraceLog>> queryGroups(String methodNumber, int num, int startTime, int maxSizePerType) {
        List<List<TraceLog>> groups = new ArrayList<>();
        List<TraceLog> calls = query(DBHelper.COLUMN_METHOD_NUMBER + " = ? and " + DBHelper.COLUMN_TIME + " >= ?",
                new String[]{methodNumber, String.valueOf(startTime)}, num);
        for (TraceLog call : calls) {
            // Each group holds rows from the call's own process and thread with ids up to the
            // call's id, so after reversing, the call itself is the last row.
            groups.add(ascending(query(DBHelper.COLUMN_ID + " <= ? and " + DBHelper.COLUMN_PROCESS_ID + " = ? and "
                            + DBHelper.COLUMN_THREAD_ID + " = ?",
                    new String[]{String.valueOf(call.id), String.valueOf(call.processId), String.valueOf(call.threadId)},
                    maxSizePerType)));
        }
        return groups;
    }

    private List<TraceLog> query(String selection, String[] args, int limit) {
        Cursor cursor = helper.getReadableDatabase().query(DBHelper.TABLE_NAME, null, selection, args, null, null,
                DBHelper.COLUMN_ID + " desc", limit > 0 ? String.valueOf(limit) : null);
        return parseCursor(cursor);
    }

    private static List<TraceLog> ascending(List<TraceLog> logs) {
        // Reverses in place; this is harmless because the list always comes fresh from
        // parseCursor.
        Collections.reverse(logs);
        return logs;
    }

    /**
     * The cursor's rows as trace logs; the cursor is closed.
     */
    static List<TraceLog> parseCursor(Cursor cursor) {
        List<TraceLog> logs = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing,
                // which aborts the whole read.
                TraceLog log = new TraceLog(
                        cursor.getLong(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_SEQ)),
                        cursor.getString(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_METHOD_NUMBER)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_PROCESS_ID)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_THREAD_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_THREAD_NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_VERSION_NAME)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_TIME)));
                // Set separately because neither constructor takes the id.
                log.id = cursor.getLong(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_ID));
                logs.add(log);
            }
        } finally {
            // Closes the cursor even if a row fails to parse.
            cursor.close();
        }
        return logs;
    }
}
