/*
 * Declares the operations a database handle offers to callers: transaction control, write-ahead
 * logging, row insert, replace, update and delete, queries that return Android Cursor objects, raw
 * SQL execution, and checks of open, read-only and lock state. DBErrorHandler.onCorrupt receives
 * an instance of this type.
 */
package com.sankuai.xm.base.db;

import android.content.ContentValues;
import android.database.Cursor;

public interface DBDatabase {

    //org.android.database相关方法
    void beginTransaction();

    void endTransaction();

    void setTransactionSuccessful();

    boolean inTransaction();

    void enableWriteAheadLogging();

    void disableWriteAheadLogging();

    void setLocale(String locale);

    String getPath();

    /**
     * do sql like this:  UPDATE table name set A=a where xxx
     */
    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    /**
     * analog to SQLiteDatabase
     */
    int delete(String table, String whereClause, String[] whereArgs);

    long replace(String table, String nullColumnHack, ContentValues values);

    /**
     * analog to SQLiteDatabase
     */
    long insert(String table, String nullColumnHack, ContentValues values);

    long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm);

    Cursor query(String table, String[] columns, String selection,
                 String[] selectionArgs, String groupBy, String having,
                 String orderBy, String limit);

    Cursor rawQuery(String sql, String[] selectionArgs);

    /**
     * Takes the same filters as query, but has no limit argument.
     */
    Cursor queryColumns(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy);

    /**
     * Adds a leading distinct flag to the parameters of query.
     */
    Cursor queryWithDistinct(boolean distinct, String table, String[] columns, String selection,
                             String[] selectionArgs, String groupBy, String having,
                             String orderBy, String limit);

    /**
     * Unlike rawQuery, this returns no Cursor, and its bind arguments are Objects rather than the
     * String selection arguments the query methods take.
     */
    void execSQL(String sql, Object[] bindArgs);

    //AndroidDatabase相关方法
    boolean isOpen();

    boolean isReadOnly();

    void close();

    boolean isDbLockedByCurrentThread();

    boolean isDbLockedByOtherThreads();
}
