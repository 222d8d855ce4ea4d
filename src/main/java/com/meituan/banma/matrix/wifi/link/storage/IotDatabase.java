/*
 * Room database over the DataEntity and LinkInfo tables, exposed as a lazily built singleton
 * through double-checked locking on a volatile field. Before publishing the instance it runs one
 * probe query. A corrupt file is deleted and the database rebuilt, while other failures are only
 * logged.
 */
package com.meituan.banma.matrix.wifi.link.storage;

import android.database.sqlite.SQLiteDatabaseCorruptException;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.meituan.banma.matrix.wifi.MatrixWiFi;
import com.meituan.banma.matrix.wifi.link.storage.dao.IotDao;
import com.meituan.banma.matrix.wifi.link.storage.dao.LinkDao;
import com.meituan.banma.matrix.wifi.link.storage.entity.DataEntity;
import com.meituan.banma.matrix.wifi.link.storage.entity.LinkInfo;
import com.meituan.banma.matrix.wifi.log.MatrixLog;

@Database(entities = {DataEntity.class, LinkInfo.class}, version = 2, exportSchema = false)
public abstract class IotDatabase extends RoomDatabase {
    public abstract IotDao iotDao();

    public abstract LinkDao linkDao();

    private static final String DB_NAME = "iot_database";

    private static volatile IotDatabase instance;

    private static IotDatabase buildDatabase() {
        // Queries may run on the main thread. A version mismatch without a migration drops and
        // recreates the tables, losing stored rows.
        return Room.databaseBuilder(MatrixWiFi.getInstance().appContext, IotDatabase.class, DB_NAME).
                allowMainThreadQueries().setJournalMode(RoomDatabase.JournalMode.TRUNCATE).fallbackToDestructiveMigration().build();
    }

    public static IotDatabase getInstance() {
        if (instance == null) {
            synchronized (IotDatabase.class) {
                if (instance == null) {
                    IotDatabase database = buildDatabase();
                    // 查询一次以检测数据库文件是否损坏，损坏则删除后重建
                    try {
                        // Room opens the file lazily, so this lookup is what surfaces a corrupt
                        // file here.
                        database.linkDao().findById(0L);
                    } catch (SQLiteDatabaseCorruptException e) {
                        MatrixLog.logDebug("database", e);
                        MatrixWiFi.getInstance().appContext.deleteDatabase(DB_NAME);
                        database = buildDatabase();
                    } catch (Exception e) {
                        MatrixLog.logDebug("database", e);
                    }
                    instance = database;
                }
            }
        }
        return instance;
    }

    @Deprecated
    public static void resetInstance() {
        try {
            if (instance.isOpen()) {
                instance.close();
            }
        } catch (Exception ignored) {

        }
        // If instance was null, isOpen throws inside the try and the empty catch absorbs it, so a
        // fresh instance is still built.
        instance = null;
        getInstance();
    }
}
