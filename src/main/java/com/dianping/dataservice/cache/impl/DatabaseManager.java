/*
 * Shares one SQLiteDatabase per SQLiteOpenHelper through a reference count. The first open fetches
 * the database from the helper, later opens reuse it, and the release that brings the count to
 * zero closes it. Each open must be paired with exactly one release.
 */
package com.dianping.dataservice.cache.impl;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    /**
     * One manager per helper instance, created lazily by getInstance.
     */
    private static ConcurrentHashMap<SQLiteOpenHelper, DatabaseManager> instances = new ConcurrentHashMap<>();
    private SQLiteDatabase database;
    private SQLiteOpenHelper helper;
    private AtomicInteger refCount = new AtomicInteger();

    private DatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static synchronized DatabaseManager getInstance(SQLiteOpenHelper helper) {
        DatabaseManager databaseManager;
        synchronized (DatabaseManager.class) {
            if (instances.containsKey(helper)) {
                databaseManager = instances.get(helper);
            } else {
                databaseManager = new DatabaseManager(helper);
                instances.put(helper, databaseManager);
            }
        }
        return databaseManager;
    }

    public synchronized void release() {
        if (this.refCount.decrementAndGet() == 0) {
            this.database.close();
        }
    }

    public synchronized SQLiteDatabase openReadable() {
        // Readable and writable opens share one count, so whichever mode opens first decides the
        // connection that later callers get until it closes.
        if (this.refCount.incrementAndGet() == 1) {
            this.database = this.helper.getReadableDatabase();
        }
        return this.database;
    }

    public synchronized SQLiteDatabase openWritable() {
        if (this.refCount.incrementAndGet() == 1) {
            this.database = this.helper.getWritableDatabase();
        }
        return this.database;
    }
}
