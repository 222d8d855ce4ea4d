/*
 * Room implementation of IotDatabase. It supplies the open helper that creates, drops and checks
 * the iot_data and LinkInfo tables at schema version 2, the invalidation tracker over both tables,
 * a bulk clear, and the two DAOs. On open, RoomOpenHelper compares the stored identity hash with
 * the one given here; createAllTables writes that hash into room_master_table when the file is
 * new. Each DAO getter builds its DAO at most once and then returns the same object.
 */
package com.meituan.banma.matrix.wifi.link.storage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.meituan.banma.matrix.wifi.link.storage.dao.IotDao;
import com.meituan.banma.matrix.wifi.link.storage.dao.IotDao_Impl;
import com.meituan.banma.matrix.wifi.link.storage.dao.LinkDao;
import com.meituan.banma.matrix.wifi.link.storage.dao.LinkDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class IotDatabase_Impl extends IotDatabase {
  private volatile IotDao _iotDao;

  private volatile LinkDao _linkDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 matches the @Database annotation. When the stored version differs and no migration
    // exists, the destructive fallback set in IotDatabase calls dropAllTables and then
    // createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns follow DataEntity: the integer columns time, status, linkId and flag are NOT
        // NULL, while the text columns type and data may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `iot_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `time` INTEGER NOT NULL, `data` TEXT, `status` INTEGER NOT NULL, `linkId` INTEGER NOT NULL, `flag` INTEGER NOT NULL)");
        // LinkInfo rows: realTime, compressed and arrayData are NOT NULL integers, while
        // relativeUrl and linkType are nullable text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LinkInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `relativeUrl` TEXT, `realTime` INTEGER NOT NULL, `linkType` TEXT, `compressed` INTEGER NOT NULL, `arrayData` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash that is passed again as the first hash argument below;
        // Room rejects the file if the two differ.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2d1e97e555e485a525ebf264a301c0a2\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity tables are dropped; room_master_table is rewritten by createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `iot_data`");
        _db.execSQL("DROP TABLE IF EXISTS `LinkInfo`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks added on the builder and is null when none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker set up before the callbacks run, so
        // a callback can already query through this instance.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsIotData = new HashMap<String, TableInfo.Column>(7);
        // Column arguments are name, SQL type, not-null flag and primary-key position; id is
        // position 1 and every other column is 0.
        _columnsIotData.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsIotData.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsIotData.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsIotData.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsIotData.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsIotData.put("linkId", new TableInfo.Column("linkId", "INTEGER", true, 0));
        _columnsIotData.put("flag", new TableInfo.Column("flag", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIotData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIotData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIotData = new TableInfo("iot_data", _columnsIotData, _foreignKeysIotData, _indicesIotData);
        final TableInfo _existingIotData = TableInfo.read(_db, "iot_data");
        // Any difference between the expected and the actual table, in columns, foreign keys or
        // indices, aborts opening with this exception.
        if (! _infoIotData.equals(_existingIotData)) {
          throw new IllegalStateException("Migration didn't properly handle iot_data(com.meituan.banma.matrix.wifi.link.storage.entity.DataEntity).\n"
                  + " Expected:\n" + _infoIotData + "\n"
                  + " Found:\n" + _existingIotData);
        }
        final HashMap<String, TableInfo.Column> _columnsLinkInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsLinkInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLinkInfo.put("relativeUrl", new TableInfo.Column("relativeUrl", "TEXT", false, 0));
        _columnsLinkInfo.put("realTime", new TableInfo.Column("realTime", "INTEGER", true, 0));
        _columnsLinkInfo.put("linkType", new TableInfo.Column("linkType", "TEXT", false, 0));
        _columnsLinkInfo.put("compressed", new TableInfo.Column("compressed", "INTEGER", true, 0));
        _columnsLinkInfo.put("arrayData", new TableInfo.Column("arrayData", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLinkInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLinkInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLinkInfo = new TableInfo("LinkInfo", _columnsLinkInfo, _foreignKeysLinkInfo, _indicesLinkInfo);
        final TableInfo _existingLinkInfo = TableInfo.read(_db, "LinkInfo");
        if (! _infoLinkInfo.equals(_existingLinkInfo)) {
          throw new IllegalStateException("Migration didn't properly handle LinkInfo(com.meituan.banma.matrix.wifi.link.storage.entity.LinkInfo).\n"
                  + " Expected:\n" + _infoLinkInfo + "\n"
                  + " Found:\n" + _existingLinkInfo);
        }
      }
    }, "2d1e97e555e485a525ebf264a301c0a2", "8fe67ff2e422ffbf5b62e9d7c38a0e7d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both tables are watched, so writes to either one notify registered observers.
    return new InvalidationTracker(this, "iot_data","LinkInfo");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction. If either throws, setTransactionSuccessful is skipped
      // and endTransaction rolls both back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `iot_data`");
      _db.execSQL("DELETE FROM `LinkInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction ends. VACUUM is skipped when inTransaction()
      // returns true.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public IotDao iotDao() {
    // This is a fast path without the lock once the volatile field is set. The synchronized block
    // rechecks the field, so two threads never create two DAOs.
    if (_iotDao != null) {
      return _iotDao;
    } else {
      synchronized(this) {
        if(_iotDao == null) {
          _iotDao = new IotDao_Impl(this);
        }
        return _iotDao;
      }
    }
  }

  @Override
  public LinkDao linkDao() {
    // Same once-only creation as iotDao, guarded by the same lock on this.
    if (_linkDao != null) {
      return _linkDao;
    } else {
      synchronized(this) {
        if(_linkDao == null) {
          _linkDao = new LinkDao_Impl(this);
        }
        return _linkDao;
      }
    }
  }
}
