/*
 * Stores cache entries as rows of one SQLite table, keyed by column K, with T holding a long
 * timestamp, V the body bytes and H a headers string. Every method is synchronized on the instance
 * and gets its database from the DatabaseManager shared by all users of the same helper. Each
 * successful open is matched by exactly one release, so the manager's reference count stays
 * balanced. An Exception is printed and turned into a neutral result (0, -1, false or null) after
 * the cursor and database are released; any other Throwable is rethrown after the same cleanup.
 * The table name is concatenated into SQL, so it must be a plain identifier.
 */
package com.dianping.dataservice.cache.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dianping.dataservice.cache.ICacheDBOperate;

public class CacheDBOperateImpl implements ICacheDBOperate {
    protected SQLiteOpenHelper helper;
    protected String table;
    /**
     * Shared per helper, so two instances built with the same helper share one connection and one
     * reference count.
     */
    private DatabaseManager manager;

    public CacheDBOperateImpl(SQLiteOpenHelper helper, String table) {
        this.helper = helper;
        this.table = table;
        this.manager = DatabaseManager.getInstance(helper);
    }

    /**
     * Returns the number of rows in the table, or 0 when the query fails.
     */
    @Override
    public synchronized int count() {
        SQLiteDatabase readableDatabase = null;
        Cursor cursor = null;
        int i = 0;
        try {
            readableDatabase = this.manager.openReadable();
            cursor = readableDatabase.rawQuery("SELECT COUNT(*) FROM " + this.table, null);
            if (cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            if (readableDatabase != null) {
                this.manager.release();
            }
            return 0;
        } catch (Throwable t) {
            if (cursor != null) {
                cursor.close();
            }
            if (readableDatabase != null) {
                this.manager.release();
            }
            throw t;
        }
        // On success the cursor is closed before release, because release closes the database when
        // this was the last holder.
        cursor.close();
        this.manager.release();
        return i;
    }

    /**
     * Returns T for the row whose K equals key. It returns -1 when no row matches or the query
     * fails, and callers read any negative value as absent.
     */
    @Override
    public synchronized long getTimestamp(String key) {
        SQLiteDatabase readableDatabase = null;
        Cursor cursor = null;
        long timestamp = -1;
        try {
            readableDatabase = this.manager.openReadable();
            cursor = readableDatabase.rawQuery("SELECT T FROM " + this.table + " WHERE K=?", new String[]{key});
            if (cursor.moveToFirst()) {
                timestamp = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            if (readableDatabase != null) {
                this.manager.release();
            }
            return -1;
        } catch (Throwable t) {
            if (cursor != null) {
                cursor.close();
            }
            if (readableDatabase != null) {
                this.manager.release();
            }
            throw t;
        }
        cursor.close();
        this.manager.release();
        return timestamp;
    }

    /**
     * Deletes every row, since a null where clause in SQLiteDatabase.delete matches all rows;
     * failures are printed and otherwise ignored.
     */
    @Override
    public synchronized void clear() {
        SQLiteDatabase database = null;
        try {
            database = this.manager.openWritable();
            database.delete(this.table, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            if (database != null) {
                this.manager.release();
            }
            return;
        } catch (Throwable t) {
            if (database != null) {
                this.manager.release();
            }
            throw t;
        }
        this.manager.release();
    }

    /**
     * An existing key counts as valid, and its T is overwritten with time; the result is true only
     * if that update changed a row. A missing key gives false without writing anything. Because
     * update gets a null value and a null header, V and H stay as they were. The inner block
     * re-enters the monitor the method already holds, so the read and the write run as one step
     * for this instance.
     */
    @Override
    public synchronized boolean isValid(String key, long time) {
        boolean result = false;
        synchronized (this) {
            if (getTimestamp(key) < 0) {
                result = false;
            } else {
                if (update(key, null, time, null) > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Finds the T at the cut point for keeping maxCount rows by skipping count minus maxCount rows
     * in ascending T order. Example: 10 rows and maxCount 7 give OFFSET 3, so the fourth-oldest T
     * is returned, and deleting rows below it leaves 7 rows when T values are distinct. Returns 0
     * when nothing needs trimming, and -1 on failure or when the offset passes the last row (for
     * instance when maxCount is 0).
     */
    @Override
    public synchronized long getTrimThreshold(int maxCount) {
        SQLiteDatabase readableDatabase = null;
        Cursor cursor = null;
        int count;
        long timestamp = -1;
        try {
            readableDatabase = this.manager.openReadable();
            // count() does its own open and release on the same manager; the monitor is reentrant
            // and the count stays at least one, so the connection opened above stays open.
            count = count() - maxCount;
            if (count > 0) {
                cursor = readableDatabase.rawQuery("SELECT T FROM " + this.table + " ORDER BY T ASC LIMIT 1 OFFSET " + count, null);
                if (cursor.moveToFirst()) {
                    timestamp = cursor.getLong(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            if (readableDatabase != null) {
                this.manager.release();
            }
            return -1;
        } catch (Throwable t) {
            if (cursor != null) {
                cursor.close();
            }
            if (readableDatabase != null) {
                this.manager.release();
            }
            throw t;
        }
        // When no trimming is needed no cursor was opened, so only the database is released, and
        // this branch has to come before cursor.close().
        if (count <= 0) {
            if (readableDatabase != null) {
                this.manager.release();
            }
            return 0;
        }
        cursor.close();
        this.manager.release();
        return timestamp;
    }

    /**
     * Deletes all rows whose T is strictly below time and returns how many went, or 0 on failure.
     * Since time is a long, the concatenated where clause is always a plain number.
     */
    @Override
    public synchronized int deleteBefore(long time) {
        int i = 0;
        synchronized (this) {
            SQLiteDatabase database = null;
            try {
                database = this.manager.openWritable();
                i = database.delete(this.table, "T < " + time, null);
            } catch (Exception e) {
                e.printStackTrace();
                if (database != null) {
                    this.manager.release();
                }
                return 0;
            } catch (Throwable t) {
                if (database != null) {
                    this.manager.release();
                }
                throw t;
            }
            this.manager.release();
        }
        return i;
    }

    /**
     * Writes or replaces the row for key. CONFLICT_REPLACE on the K primary key drops an existing
     * row first, so H ends up null when headers is null. Returns true only for a positive row id,
     * since insertWithOnConflict returns -1 on error.
     */
    @Override
    public synchronized boolean insert(String key, byte[] value, long expiry, String headers) {
        boolean result = false;
        synchronized (this) {
            SQLiteDatabase database = null;
            try {
                database = this.manager.openWritable();
                ContentValues contentValues = new ContentValues();
                contentValues.put("K", key);
                contentValues.put("T", Long.valueOf(expiry));
                contentValues.put("V", value);
                if (headers != null) {
                    contentValues.put("H", headers);
                }
                if (database.insertWithOnConflict(this.table, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE) > 0) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (database != null) {
                    this.manager.release();
                }
                return false;
            } catch (Throwable t) {
                if (database != null) {
                    this.manager.release();
                }
                throw t;
            }
            this.manager.release();
        }
        return result;
    }

    /**
     * Reads T, V and H for key into a Cache. Returns null when the key is absent or the query
     * fails.
     */
    @Override
    public synchronized Cache get(String key) {
        SQLiteDatabase readableDatabase = null;
        Cursor cursor = null;
        Cache cache = null;
        try {
            readableDatabase = this.manager.openReadable();
            cursor = readableDatabase.rawQuery("SELECT T,V,H FROM " + this.table + " WHERE K=?", new String[]{key});
            if (cursor.moveToFirst()) {
                long time = cursor.getLong(0);
                byte[] blob = cursor.getBlob(1);
                String headers = cursor.getString(2);
                cache = new Cache(key, blob, time, headers);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            if (readableDatabase != null) {
                this.manager.release();
            }
            return null;
        } catch (Throwable t) {
            if (cursor != null) {
                cursor.close();
            }
            if (readableDatabase != null) {
                this.manager.release();
            }
            throw t;
        }
        cursor.close();
        this.manager.release();
        return cache;
    }

    /**
     * Deletes the row for key and returns true only when a row was actually removed.
     */
    @Override
    public synchronized boolean remove(String key) {
        boolean result = false;
        SQLiteDatabase database = null;
        try {
            database = this.manager.openWritable();
            if (database.delete(this.table, "K = ?", new String[]{key}) > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (database != null) {
                this.manager.release();
            }
            return false;
        } catch (Throwable t) {
            if (database != null) {
                this.manager.release();
            }
            throw t;
        }
        this.manager.release();
        return result;
    }

    /**
     * Sets T on an existing row, and V or H only when they are non-null; K is set to its own
     * value. Returns the number of rows changed, so 0 means the key was absent or the write
     * failed. No row is ever created here.
     */
    @Override
    public synchronized int update(String key, byte[] value, long expiry, String header) {
        int i = 0;
        synchronized (this) {
            SQLiteDatabase database = null;
            try {
                database = this.manager.openWritable();
                ContentValues contentValues = new ContentValues();
                contentValues.put("K", key);
                contentValues.put("T", Long.valueOf(expiry));
                if (value != null) {
                    contentValues.put("V", value);
                }
                if (!(header == null || header == null)) {
                    contentValues.put("H", header);
                }
                i = database.update(this.table, contentValues, "K=?", new String[]{key});
            } catch (Exception e) {
                e.printStackTrace();
                if (database != null) {
                    this.manager.release();
                }
                return 0;
            } catch (Throwable t) {
                if (database != null) {
                    this.manager.release();
                }
                throw t;
            }
            this.manager.release();
        }
        return i;
    }
}
