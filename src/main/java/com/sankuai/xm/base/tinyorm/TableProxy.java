package com.sankuai.xm.base.tinyorm;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The table mapping of one bean class, named after it with "$$TableProxy": its table and columns,
 * its row values, its bean from a row, and the where clause of its row.
 */
public interface TableProxy<T> {
    Table create(T bean);

    ContentValues insert(T bean);

    T query(Cursor cursor);

    /** The values of the named columns (all, where columns is null). */
    ContentValues update(T bean, String[] columns);

    String where(T bean);

    /** The values of the where clause's ? placeholders, in order; none by default. */
    default String[] whereArgs(T bean) {
        return null;
    }
}
