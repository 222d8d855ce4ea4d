/*
 * Implements LinkDao on a RoomDatabase with one insert adapter and one update adapter built in the
 * constructor, plus pooled queries for reads. LinkInfo's three boolean fields are stored as 1 or 0
 * and read back as true for any nonzero value. Writes run in a transaction that is committed only
 * when the statement succeeds. The two lookups return the first matching row or null, and
 * findAllLinks returns an empty list when the table has no rows.
 */
package com.meituan.banma.matrix.wifi.link.storage.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.meituan.banma.matrix.wifi.link.storage.entity.LinkInfo;

import java.util.ArrayList;
import java.util.List;

public class LinkDao_Impl implements LinkDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<LinkInfo> __insertionAdapterOfLinkInfo;
    private final EntityDeletionOrUpdateAdapter<LinkInfo> __updateAdapterOfLinkInfo;

    public LinkDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLinkInfo = new EntityInsertionAdapter<LinkInfo>(__db) {
            @Override
            public String createQuery() {
                // nullif writes an id of 0 as NULL, so a link whose id is still 0 is inserted
                // without an explicit id; OR ABORT makes a constraint violation throw.
                return "INSERT OR ABORT INTO `LinkInfo`(`id`,`relativeUrl`,`realTime`,`linkType`,`compressed`,`arrayData`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LinkInfo value) {
                stmt.bindLong(1, value.getId());
                if (value.getRelativeUrl() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getRelativeUrl());
                }
                // true is written as 1 and false as 0; IotDao's non-real-time query selects links
                // whose realTime is stored as 0, which is how false is written here.
                stmt.bindLong(3, value.isRealTime() ? 1L : 0L);
                if (value.getLinkType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLinkType());
                }
                stmt.bindLong(5, value.isCompressed() ? 1L : 0L);
                stmt.bindLong(6, value.isArrayData() ? 1L : 0L);
            }
        };
        this.__updateAdapterOfLinkInfo = new EntityDeletionOrUpdateAdapter<LinkInfo>(__db) {
            @Override
            public String createQuery() {
                // id is set to itself through positions 1 and 7, so the update rewrites every
                // other column of the row with that id.
                return "UPDATE OR ABORT `LinkInfo` SET `id` = ?,`relativeUrl` = ?,`realTime` = ?,`linkType` = ?,`compressed` = ?,`arrayData` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LinkInfo value) {
                stmt.bindLong(1, value.getId());
                if (value.getRelativeUrl() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getRelativeUrl());
                }
                stmt.bindLong(3, value.isRealTime() ? 1L : 0L);
                if (value.getLinkType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLinkType());
                }
                stmt.bindLong(5, value.isCompressed() ? 1L : 0L);
                stmt.bindLong(6, value.isArrayData() ? 1L : 0L);
                stmt.bindLong(7, value.getId());
            }
        };
    }

    @Override
    public long insertLink(LinkInfo link) {
        this.__db.beginTransaction();
        long insertedId;
        try {
            // Returns the id of the inserted row; if the insert throws, setTransactionSuccessful
            // is skipped and nothing is committed.
            insertedId = this.__insertionAdapterOfLinkInfo.insertAndReturnId(link);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
        return insertedId;
    }

    @Override
    public void updateLink(LinkInfo link) {
        this.__db.beginTransaction();
        try {
            // handle updates only the row with the link's id; a link whose id is not stored
            // changes nothing and raises no error.
            this.__updateAdapterOfLinkInfo.handle(link);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<LinkInfo> findAllLinks() {
        // No filter or order is applied, so every link comes back in SQLite's order, or an empty
        // list if there are none.
        String _sql = "select * from linkinfo";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.__db.query(_statement);
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfRelativeUrl = _cursor.getColumnIndexOrThrow("relativeUrl");
            int _cursorIndexOfRealTime = _cursor.getColumnIndexOrThrow("realTime");
            int _cursorIndexOfLinkType = _cursor.getColumnIndexOrThrow("linkType");
            int _cursorIndexOfCompressed = _cursor.getColumnIndexOrThrow("compressed");
            int _cursorIndexOfArrayData = _cursor.getColumnIndexOrThrow("arrayData");
            List<LinkInfo> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                LinkInfo _item = new LinkInfo();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setRelativeUrl(_cursor.getString(_cursorIndexOfRelativeUrl));
                // Stored integers become booleans by a nonzero test, so 1 gives true and 0 gives
                // false.
                _item.setRealTime(_cursor.getInt(_cursorIndexOfRealTime) != 0);
                _item.setLinkType(_cursor.getString(_cursorIndexOfLinkType));
                _item.setCompressed(_cursor.getInt(_cursorIndexOfCompressed) != 0);
                _item.setArrayData(_cursor.getInt(_cursorIndexOfArrayData) != 0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LinkInfo findByTypeAndUrl(String type, String path) {
        // realTime starts true and is cleared only when the stored value is 0, which gives the
        // same result as the nonzero test in findAllLinks.
        boolean realTime = true;
        String _sql = "select * from linkinfo where linkType =? AND relativeUrl = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // A null type or path is bound as NULL, and '= NULL' is never true in SQL, so such a call
        // returns null even when rows with NULL in that column exist.
        if (type == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, type);
        }
        if (path == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, path);
        }
        Cursor _cursor = this.__db.query(_statement);
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfRelativeUrl = _cursor.getColumnIndexOrThrow("relativeUrl");
            int _cursorIndexOfRealTime = _cursor.getColumnIndexOrThrow("realTime");
            int _cursorIndexOfLinkType = _cursor.getColumnIndexOrThrow("linkType");
            int _cursorIndexOfCompressed = _cursor.getColumnIndexOrThrow("compressed");
            int _cursorIndexOfArrayData = _cursor.getColumnIndexOrThrow("arrayData");
            LinkInfo _result = null;
            // Only the first row is read; with no ORDER BY, which link comes back when several
            // share a type and path is not fixed, and no match gives null.
            if (_cursor.moveToFirst()) {
                _result = new LinkInfo();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setRelativeUrl(_cursor.getString(_cursorIndexOfRelativeUrl));
                if (_cursor.getInt(_cursorIndexOfRealTime) == 0) {
                    realTime = false;
                }
                _result.setRealTime(realTime);
                _result.setLinkType(_cursor.getString(_cursorIndexOfLinkType));
                _result.setCompressed(_cursor.getInt(_cursorIndexOfCompressed) != 0);
                _result.setArrayData(_cursor.getInt(_cursorIndexOfArrayData) != 0);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LinkInfo findById(long linkId) {
        boolean realTime = true;
        String _sql = "select * from linkinfo where id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // The id is bound as a long; an id with no stored row leaves the cursor empty, so the
        // method returns null.
        _statement.bindLong(1, linkId);
        Cursor _cursor = this.__db.query(_statement);
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfRelativeUrl = _cursor.getColumnIndexOrThrow("relativeUrl");
            int _cursorIndexOfRealTime = _cursor.getColumnIndexOrThrow("realTime");
            int _cursorIndexOfLinkType = _cursor.getColumnIndexOrThrow("linkType");
            int _cursorIndexOfCompressed = _cursor.getColumnIndexOrThrow("compressed");
            int _cursorIndexOfArrayData = _cursor.getColumnIndexOrThrow("arrayData");
            LinkInfo _result = null;
            if (_cursor.moveToFirst()) {
                _result = new LinkInfo();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setRelativeUrl(_cursor.getString(_cursorIndexOfRelativeUrl));
                if (_cursor.getInt(_cursorIndexOfRealTime) == 0) {
                    realTime = false;
                }
                _result.setRealTime(realTime);
                _result.setLinkType(_cursor.getString(_cursorIndexOfLinkType));
                _result.setCompressed(_cursor.getInt(_cursorIndexOfCompressed) != 0);
                _result.setArrayData(_cursor.getInt(_cursorIndexOfArrayData) != 0);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released on every path, including a
            // missing-column exception.
            _cursor.close();
            _statement.release();
        }
    }
}
