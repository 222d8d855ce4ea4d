// The work engine's Room database: workspec, dependency, worktag and workname tables.
package com.sankuai.saas.foundation.offline.workmanager.impl;

import android.content.Context;

import com.sankuai.saas.framework.utils.IOUtils;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sankuai.saas.foundation.offline.workmanager.impl.model.DependencyDao;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpecDao;

public abstract class WorkDatabase extends RoomDatabase {

    static final String DB_NAME = "saas_offline_work.db";

    @NonNull
    public static WorkDatabase create(@NonNull Context context) {
        // fallbackToDestructiveMigration makes Room drop and recreate the tables when the stored
        // version has no migration path, so stored works are lost rather than the open failing.
        // The application context keeps the database from holding on to a shorter-lived context.
        return Room.databaseBuilder(context.getApplicationContext(), WorkDatabase.class, DB_NAME)
                .fallbackToDestructiveMigration()
                .build();
    }

    @NonNull
    public static String getDatabasePath(@NonNull Context context) {
        // Resolves the path from the same DB_NAME that create() opens, without opening or creating
        // the file.
        return context.getDatabasePath(DB_NAME).getPath();
    }

    /**
     * WorkDatabase_Impl builds each DAO once and caches it.
     */
    public abstract WorkSpecDao workSpecDao();

    public abstract DependencyDao dependencyDao();

    public void insertWorkTag(@NonNull String tag, @NonNull String workSpecId) {
        // The (tag, work_spec_id) primary key together with INSERT OR IGNORE makes adding the same
        // link twice a no-op.
        insertLink("INSERT OR IGNORE INTO `worktag`(`tag`,`work_spec_id`) VALUES (?,?)", tag, workSpecId);
    }

    public void insertWorkName(@NonNull String name, @NonNull String workSpecId) {
        insertLink("INSERT OR IGNORE INTO `workname`(`name`,`work_spec_id`) VALUES (?,?)", name, workSpecId);
    }

    /**
     * Shared by both link inserts. It compiles the statement on each call and binds the key and
     * then the work id as parameters. It closes the statement even when the insert throws.
     */
    private void insertLink(String sql, String key, String workSpecId) {
        SupportSQLiteStatement stmt = compileStatement(sql);
        try {
            stmt.bindString(1, key);
            stmt.bindString(2, workSpecId);
            stmt.executeInsert();
        } finally {
            IOUtils.closeQuietly(stmt);
        }
    }
}
