/*
 * Forwards each DBDatabase call to one open SQLiteDatabase, and most calls simply pass it on.
 * BaseDBProxy.prepare builds it from openOrCreateDatabase and hands it to onDatabaseCreated and
 * onDatabaseOpened; deleteDatabase closes it before deleting the file. Transactions keep SQLite's
 * order: beginTransaction, then setTransactionSuccessful to commit, then endTransaction. An end
 * without the successful mark rolls the work back.
 */
package com.sankuai.xm.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** A DBDatabase on Android's SQLite. */
public class AndroidDatabase implements DBDatabase {
    /**
     * The wrapped database. close() closes it for every holder of this wrapper.
     */
    private final SQLiteDatabase db;

    public AndroidDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public void beginTransaction() {
        // Each begin needs a matching endTransaction, usually in a finally block. Transactions
        // nest, and the outer end decides commit or rollback.
        db.beginTransaction();
    }

    @Override
    public void endTransaction() {
        db.endTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        // Marks the current transaction to commit at its endTransaction. Writes made after this
        // mark and before the end still belong to it.
        db.setTransactionSuccessful();
    }

    @Override
    public boolean inTransaction() {
        return db.inTransaction();
    }

    @Override
    public void enableWriteAheadLogging() {
        db.enableWriteAheadLogging();
    }

    @Override
    public void disableWriteAheadLogging() {
        db.disableWriteAheadLogging();
    }

    @Override
    public void setLocale(String locale) {
        // The string is used as the language only, so a tag such as "zh_CN" is not split into
        // language and country.
        db.setLocale(new java.util.Locale(locale));
    }

    @Override
    public String getPath() {
        return db.getPath();
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the number of rows changed. A null whereClause updates every row.
        return db.update(table, values, whereClause, whereArgs);
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    @Override
    public long replace(String table, String nullColumnHack, ContentValues values) {
        // Deletes any row that conflicts on a unique key and then inserts. The result is the new
        // row id, or -1 on error.
        return db.replace(table, nullColumnHack, values);
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns -1 on error instead of throwing. nullColumnHack names a column set to NULL when
        // values is empty.
        return db.insert(table, nullColumnHack, values);
    }

    @Override
    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm) {
        return db.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public Cursor queryColumns(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                               String having, String orderBy) {
        // Like query, but without a limit.
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public Cursor queryWithDistinct(boolean distinct, String table, String[] columns, String selection,
                                    String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) {
        // SQLite refuses an empty argument list: a statement without values runs plain.
        if (bindArgs == null || bindArgs.length == 0) {
            db.execSQL(sql);
        } else {
            db.execSQL(sql, bindArgs);
        }
    }

    @Override
    public boolean isOpen() {
        return db.isOpen();
    }

    @Override
    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    @Override
    public void close() {
        // After this the wrapper can't be reused; BaseDBProxy.prepare builds a new one.
        db.close();
    }

    @Override
    public boolean isDbLockedByCurrentThread() {
        return db.isDbLockedByCurrentThread();
    }

    @Override
    public boolean isDbLockedByOtherThreads() {
        // Android's SQLite no longer tells this: its own answer is always false.
        return false;
    }
}
