/*
 * Answers the graph questions WorkManagerImpl asks when a work finishes: which works wait on a
 * given work, and whether a waiting work's prerequisites are done. Each read runs one
 * parameterized query and closes its cursor in a finally block. The single write wraps its insert
 * in its own transaction. No state is kept beyond the database passed in.
 */
package com.sankuai.saas.foundation.offline.workmanager.impl.model;

import android.database.Cursor;

import com.sankuai.saas.framework.utils.IOUtils;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * DependencyDao over the dependency table. Values are bound as parameters.
 */
public final class DependencyDao_Impl implements DependencyDao {

    private final RoomDatabase __db;

    public DependencyDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public void insertDependency(String workSpecId, String prerequisiteId) {
        __db.beginTransaction();
        try {
            SupportSQLiteStatement stmt = __db.compileStatement(
                    "INSERT OR IGNORE INTO `dependency`(`work_spec_id`,`prerequisite_id`) VALUES (?,?)");
            try {
                stmt.bindString(1, workSpecId);
                stmt.bindString(2, prerequisiteId);
                // INSERT OR IGNORE against the composite primary key makes a repeated edge a
                // no-op.
                stmt.executeInsert();
            } finally {
                IOUtils.closeQuietly(stmt);
            }
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public boolean hasCompletedAllPrerequisites(String id) {
        // Counts the work's prerequisites whose state is anything other than 2 and returns true
        // when that count is zero. A work with no edges passes, and so does one whose prerequisite
        // ids have no workspec row, because the subquery never yields those ids.
        Cursor cursor = __db.query("SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN "
                + "(SELECT id FROM workspec WHERE state!=2)", new Object[]{id});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public List<String> getPrerequisites(String id) {
        return queryIds("SELECT prerequisite_id FROM dependency WHERE work_spec_id=?", id);
    }

    @Override
    public List<String> getDependentWorkIds(String id) {
        return queryIds("SELECT work_spec_id FROM dependency WHERE prerequisite_id=?", id);
    }

    private List<String> queryIds(String sql, String id) {
        Cursor cursor = __db.query(sql, new Object[]{id});
        try {
            // The list is sized from the cursor's row count before the rows are read.
            List<String> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
            return result;
        } finally {
            cursor.close();
        }
    }
}
