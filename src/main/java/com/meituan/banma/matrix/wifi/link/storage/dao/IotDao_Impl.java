/*
 * Implements IotDao on a RoomDatabase by pairing each write with a statement adapter built once in
 * the constructor, and each read with a pooled query whose cursor is copied column by column into
 * DataEntity objects. Each write opens a transaction, marks it successful only after the statement
 * finishes, and ends it in a finally block, so an exception leaves nothing committed. Reads run
 * without an explicit transaction and close their cursor and release their query in a finally
 * block, even when mapping a row throws.
 */
package com.meituan.banma.matrix.wifi.link.storage.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.meituan.banma.matrix.wifi.link.storage.entity.DataEntity;

import java.util.ArrayList;
import java.util.List;

public class IotDao_Impl implements IotDao {
    /**
     * Database that every adapter and query below runs against; its transaction calls wrap each
     * write method.
     */
    private final RoomDatabase __db;
    private final EntityDeletionOrUpdateAdapter<DataEntity> __deletionAdapterOfDataEntity;
    private final EntityInsertionAdapter<DataEntity> __insertionAdapterOfDataEntity;
    private final SharedSQLiteStatement __preparedStmtOfDeleteBefore;
    private final EntityDeletionOrUpdateAdapter<DataEntity> __updateAdapterOfDataEntity;

    public IotDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDataEntity = new EntityInsertionAdapter<DataEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif writes an id of 0 as NULL, so an entity whose id is still 0 is inserted
                // without an explicit id while any other id is inserted as given; OR ABORT makes a
                // constraint violation throw instead of replacing or skipping the row.
                return "INSERT OR ABORT INTO `iot_data`(`id`,`type`,`time`,`data`,`status`,`linkId`,`flag`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DataEntity value) {
                // Bind positions follow the column list in createQuery; type and data may be null,
                // while the numeric fields are always bound as integers.
                stmt.bindLong(1, value.getId());
                if (value.getType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getType());
                }
                stmt.bindLong(3, value.getTime());
                if (value.getData() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getData());
                }
                stmt.bindLong(5, value.getStatus());
                stmt.bindLong(6, value.getLinkId());
                stmt.bindLong(7, value.getFlag());
            }
        };
        this.__deletionAdapterOfDataEntity = new EntityDeletionOrUpdateAdapter<DataEntity>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched on id alone, so only the entity's id needs to be set for a
                // delete.
                return "DELETE FROM `iot_data` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DataEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfDataEntity = new EntityDeletionOrUpdateAdapter<DataEntity>(__db) {
            @Override
            public String createQuery() {
                // The first and the last placeholder both take the entity's id, so the row keeps
                // its key and every other column is overwritten from the entity, including a null
                // type or data.
                return "UPDATE OR ABORT `iot_data` SET `id` = ?,`type` = ?,`time` = ?,`data` = ?,`status` = ?,`linkId` = ?,`flag` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DataEntity value) {
                stmt.bindLong(1, value.getId());
                if (value.getType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getType());
                }
                stmt.bindLong(3, value.getTime());
                if (value.getData() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getData());
                }
                stmt.bindLong(5, value.getStatus());
                stmt.bindLong(6, value.getLinkId());
                stmt.bindLong(7, value.getFlag());
                stmt.bindLong(8, value.getId());
            }
        };
        // One compiled DELETE is kept for reuse across calls to deleteBefore, which must acquire
        // it and hand it back on every path.
        this.__preparedStmtOfDeleteBefore = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM iot_data WHERE time < ?";
            }
        };
    }

    @Override
    public long insertData(DataEntity dataEntity) {
        this.__db.beginTransaction();
        long insertedId;
        try {
            // insertAndReturnId returns the id of the inserted row; if it throws,
            // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
            insertedId = this.__insertionAdapterOfDataEntity.insertAndReturnId(dataEntity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
        return insertedId;
    }

    @Override
    public long[] insertAll(DataEntity[] entities) {
        this.__db.beginTransaction();
        long[] insertedIds;
        try {
            // All entities share one transaction, so if any insert throws, none of the earlier
            // inserts from this call are kept; the returned ids follow the order of entities.
            insertedIds = this.__insertionAdapterOfDataEntity.insertAndReturnIdsArray(entities);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
        return insertedIds;
    }

    @Override
    public void updateData(List<DataEntity> list) {
        this.__db.beginTransaction();
        try {
            // Each entity updates the row with its own id; an entity whose id matches no row
            // changes nothing and raises no error, and the affected count is dropped.
            this.__updateAdapterOfDataEntity.handleMultiple(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int deleteData(List<DataEntity> list) {
        this.__db.beginTransaction();
        int total;
        try {
            // handleMultiple sums the rows each delete removed, so ids that no longer exist add
            // nothing: three entities, one already deleted, gives 2.
            total = 0 + this.__deletionAdapterOfDataEntity.handleMultiple(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
        return total;
    }

    @Override
    public List<DataEntity> queryPendingByLinkIds(Long[] linkIds, int limit) {
        // An IN list cannot be bound as a single parameter, so the SQL gets one '?' per link id;
        // three ids give 'linkId in (?,?,?) ORDER BY time DESC LIMIT ?'. An empty array gives 'in
        // ()', which SQLite accepts as matching nothing, so the result is empty.
        StringBuilder stringBuilder = StringUtil.newStringBuilder();
        stringBuilder.append("SELECT * FROM iot_data WHERE status = 0 AND linkId in (");
        int argCount = linkIds.length;
        StringUtil.appendPlaceholders(stringBuilder, argCount);
        stringBuilder.append(") ORDER BY time DESC LIMIT ");
        stringBuilder.append("?");
        String _sql = stringBuilder.toString();
        // the limit is bound after all link id placeholders
        int _argCount = argCount + 1;
        // With three ids _argCount is 4: the ids take positions 1 to 3 and the limit takes 4. The
        // query comes from Room's shared pool and must be released after use.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Long _item : linkIds) {
            // A null id is bound as NULL, which never equals any linkId, so it matches no rows
            // rather than failing.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item.longValue());
            }
            _argIndex++;
        }
        // SQLite treats a negative LIMIT as no limit, so a negative value returns every pending
        // row for these links.
        _statement.bindLong(_argCount, limit);
        Cursor _cursor = this.__db.query(_statement);
        try {
            // Column positions are looked up once by name before the loop; a column missing from
            // the result throws IllegalArgumentException.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
            int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            int _cursorIndexOfLinkId = _cursor.getColumnIndexOrThrow("linkId");
            int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow("flag");
            // Rows arrive newest first, at most limit of them, each copied into a new DataEntity.
            List<DataEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                DataEntity _item2 = new DataEntity();
                _item2.setId(_cursor.getLong(_cursorIndexOfId));
                _item2.setType(_cursor.getString(_cursorIndexOfType));
                _item2.setTime(_cursor.getLong(_cursorIndexOfTime));
                _item2.setData(_cursor.getString(_cursorIndexOfData));
                _item2.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _item2.setLinkId(_cursor.getLong(_cursorIndexOfLinkId));
                _item2.setFlag(_cursor.getInt(_cursorIndexOfFlag));
                _result.add(_item2);
            }
            return _result;
        } finally {
            // The cursor is closed before the query goes back to the pool, and both happen even if
            // the mapping above throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DataEntity> queryPendingNonRealTime() {
        // There is no ORDER BY or LIMIT, so every matching row is returned, in whatever order
        // SQLite produces.
        String _sql = "SELECT * FROM iot_data WHERE status = 0 AND linkId in (SELECT id from LinkInfo where realTime = 0)";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.__db.query(_statement);
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
            int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            int _cursorIndexOfLinkId = _cursor.getColumnIndexOrThrow("linkId");
            int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow("flag");
            List<DataEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                DataEntity _item = new DataEntity();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setType(_cursor.getString(_cursorIndexOfType));
                _item.setTime(_cursor.getLong(_cursorIndexOfTime));
                _item.setData(_cursor.getString(_cursorIndexOfData));
                _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _item.setLinkId(_cursor.getLong(_cursorIndexOfLinkId));
                _item.setFlag(_cursor.getInt(_cursorIndexOfFlag));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int deleteBefore(long time) {
        // The shared statement is acquired before the transaction and released in the finally
        // block even on failure, so later calls can reuse it.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteBefore.acquire();
        this.__db.beginTransaction();
        int deleted;
        try {
            // The comparison is strict, so a row whose time equals the argument is kept; status is
            // not checked, so pending rows older than time are removed too.
            _stmt.bindLong(1, time);
            // executeUpdateDelete returns the number of rows removed, which becomes the method's
            // result.
            deleted = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteBefore.release(_stmt);
        }
        return deleted;
    }
}
