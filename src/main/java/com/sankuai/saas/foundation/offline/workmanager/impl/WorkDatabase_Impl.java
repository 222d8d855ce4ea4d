// WorkDatabase's implementation, as Room generates it: schema creation and the DAOs.
package com.sankuai.saas.foundation.offline.workmanager.impl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.sankuai.saas.foundation.offline.workmanager.impl.model.DependencyDao;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.DependencyDao_Impl;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpecDao;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpecDao_Impl;

public final class WorkDatabase_Impl extends WorkDatabase {

    /**
     * Room compares this with the version stored in the file. A mismatch with no migration
     * triggers the destructive fallback set in WorkDatabase.create.
     */
    private static final int VERSION = 1;

    /**
     * Created on first use. The field is volatile so that the double-checked lock in workSpecDao()
     * publishes a fully built object.
     */
    private volatile WorkSpecDao _workSpecDao;

    private volatile DependencyDao _dependencyDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(VERSION) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                // The DAOs query this table as workspec in lowercase. This works because SQLite
                // identifiers are case-insensitive. The column names here are the ones their SQL
                // refers to.
                db.execSQL("CREATE TABLE IF NOT EXISTS `WorkSpec` (`id` TEXT NOT NULL, `state` INTEGER NOT NULL, "
                        + "`worker_class_name` TEXT NOT NULL, `input_merger_class_name` TEXT, `input` BLOB NOT NULL, "
                        + "`output` BLOB NOT NULL, `initial_delay` INTEGER NOT NULL, `interval_duration` INTEGER NOT NULL, "
                        + "`flex_duration` INTEGER NOT NULL, `run_attempt_count` INTEGER NOT NULL, "
                        + "`backoff_retry_count` INTEGER NOT NULL, `backoff_policy` INTEGER NOT NULL, "
                        + "`backoff_delay_duration` INTEGER NOT NULL, `period_start_time` INTEGER NOT NULL, "
                        + "`minimum_retention_duration` INTEGER NOT NULL, `schedule_requested_at` INTEGER NOT NULL, "
                        + "`enqueued_at` INTEGER NOT NULL, `executed_at` INTEGER NOT NULL, "
                        + "`executed_finish_at` INTEGER NOT NULL, `extra` TEXT, `required_network_type` INTEGER, "
                        + "`requires_charging` INTEGER NOT NULL, `requires_device_idle` INTEGER NOT NULL, "
                        + "`requires_battery_not_low` INTEGER NOT NULL, `requires_storage_not_low` INTEGER NOT NULL, "
                        + "`trigger_content_update_delay` INTEGER NOT NULL, `trigger_max_content_delay` INTEGER NOT NULL, "
                        + "`content_uri_triggers` BLOB, PRIMARY KEY(`id`))");
                // Indexes schedule_requested_at, the column that the scheduling pass stamps and
                // runWork clears.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_WorkSpec_schedule_requested_at` ON `WorkSpec` (`schedule_requested_at`)");
                // The composite primary key stores each edge once, which the INSERT OR IGNORE in
                // DependencyDao_Impl relies on. Both keys cascade, so deleting either work removes
                // the edge.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Dependency` (`work_spec_id` TEXT NOT NULL, `prerequisite_id` TEXT NOT NULL, "
                        + "PRIMARY KEY(`work_spec_id`, `prerequisite_id`), "
                        + "FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE, "
                        + "FOREIGN KEY(`prerequisite_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE)");
                // getDependentWorkIds filters on prerequisite_id, which this index covers. Lookups
                // by work_spec_id already use the primary key's leading column.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_Dependency_prerequisite_id` ON `Dependency` (`prerequisite_id`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `WorkTag` (`tag` TEXT NOT NULL, `work_spec_id` TEXT NOT NULL, "
                        + "PRIMARY KEY(`tag`, `work_spec_id`), "
                        + "FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `WorkName` (`name` TEXT NOT NULL, `work_spec_id` TEXT NOT NULL, "
                        + "PRIMARY KEY(`name`, `work_spec_id`), "
                        + "FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE)");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                // The child tables are dropped before WorkSpec, the table their foreign keys point
                // to.
                db.execSQL("DROP TABLE IF EXISTS `Dependency`");
                db.execSQL("DROP TABLE IF EXISTS `WorkTag`");
                db.execSQL("DROP TABLE IF EXISTS `WorkName`");
                db.execSQL("DROP TABLE IF EXISTS `WorkSpec`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                // Deleting a work deletes its dependency, tag and name rows.
                db.execSQL("PRAGMA foreign_keys = ON");
                // Starts change tracking for the four tables listed in createInvalidationTracker.
                internalInitInvalidationTracker(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Reports every schema as valid, so Room does not compare an existing file's
                // tables against the statements above.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        // RoomOpenHelper drives the delegate's create, open and version handling on the file name
        // taken from the configuration.
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context)
                .name(configuration.name)
                .callback(new RoomOpenHelper(configuration, delegate, "saas_offline_work_v1", "saas_offline_work_v1"))
                .build();
        return configuration.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These are the tables whose writes Room reports to its observers.
        return new InvalidationTracker(this, "WorkSpec", "Dependency", "WorkTag", "WorkName");
    }

    @Override
    public void clearAllTables() {
        // Children are deleted before WorkSpec so the foreign-key checks pass. All deletes share
        // one transaction, so a failure leaves every table as it was.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            db.execSQL("DELETE FROM `Dependency`");
            db.execSQL("DELETE FROM `WorkTag`");
            db.execSQL("DELETE FROM `WorkName`");
            db.execSQL("DELETE FROM `WorkSpec`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public WorkSpecDao workSpecDao() {
        // Double-checked locking: the unlocked read keeps later calls cheap, and the second check
        // inside the lock stops two threads from both building a DAO.
        if (_workSpecDao == null) {
            synchronized (this) {
                if (_workSpecDao == null) {
                    _workSpecDao = new WorkSpecDao_Impl(this);
                }
            }
        }
        return _workSpecDao;
    }

    @Override
    public DependencyDao dependencyDao() {
        // Same lazy, locked creation as workSpecDao().
        if (_dependencyDao == null) {
            synchronized (this) {
                if (_dependencyDao == null) {
                    _dependencyDao = new DependencyDao_Impl(this);
                }
            }
        }
        return _dependencyDao;
    }
}
