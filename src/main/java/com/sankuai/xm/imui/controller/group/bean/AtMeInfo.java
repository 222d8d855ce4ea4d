/*
 * Holds one @-mention of the current user and maps it to and from its stored row. The $TableProxy
 * builds the table with uuid as the id column and fills insert values by taking update's values
 * and adding uuid. It reads a row back by column name and selects a row for update or delete by
 * binding the bean's uuid to "uuid=?". So a row is found and changed only through its uuid, which
 * update never rewrites.
 */
package com.sankuai.xm.imui.controller.group.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.base.tinyorm.Table;
import com.sankuai.xm.base.tinyorm.TableProxy;

/**
 * A message in a group session that mentions the current user (the session shows its @-state from
 * a list of them): the message's uuid, id and time, its group and channel, and how it mentions
 * (GroupConst.AtType). Stored in the table "at_me_info" by the message's uuid.
 */
public class AtMeInfo {
    private String uuid;
    private long gid;
    private short channel;
    private long msgId;
    private long sts;
    private int type;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The row of an @-message, keyed by the message's uuid. */
    public static class $TableProxy implements TableProxy<AtMeInfo> {
        @Override
        public Table create(AtMeInfo bean) {
            Table table = new Table("at_me_info", AtMeInfo.class);
            Column uuid = new Column("uuid", 1);
            uuid.setId(new Column.Id());
            table.setIdColumn(uuid);
            table.addColumn("uuid", uuid);
            table.addColumn("gid", new Column("gid", 5));
            table.addColumn("channel", new Column("channel", 7));
            table.addColumn("msgid", new Column("msgid", 5));
            table.addColumn("sts", new Column("sts", 5));
            table.addColumn("type", new Column("type", 6));
            return table;
        }

        @Override
        public ContentValues insert(AtMeInfo bean) {
            // update gives every column but uuid, so that column list is written only once; uuid
            // is added here, which is why an insert carries all six columns.
            ContentValues values = update(bean, null);
            values.put("uuid", bean.getUuid());
            return values;
        }

        @Override
        public AtMeInfo query(Cursor cursor) {
            AtMeInfo info = new AtMeInfo();
            // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a
            // column, so the query must select all six; GroupAnnouncement's proxy instead skips
            // missing columns.
            info.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
            info.setGid(cursor.getLong(cursor.getColumnIndexOrThrow("gid")));
            info.setChannel(cursor.getShort(cursor.getColumnIndexOrThrow("channel")));
            info.setMsgId(cursor.getLong(cursor.getColumnIndexOrThrow("msgid")));
            info.setSts(cursor.getLong(cursor.getColumnIndexOrThrow("sts")));
            info.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
            return info;
        }

        @Override
        public ContentValues update(AtMeInfo bean, String[] columns) {
            // The columns argument is not read: every call writes the same five columns, and
            // leaving uuid out keeps the key that where() selects on unchanged.
            ContentValues values = new ContentValues();
            values.put("gid", bean.getGid());
            values.put("channel", bean.getChannel());
            values.put("msgid", bean.getMsgId());
            values.put("sts", bean.getSts());
            values.put("type", bean.getType());
            return values;
        }

        @Override
        public String where(AtMeInfo bean) {
            return "uuid=?";
        }

        @Override
        public String[] whereArgs(AtMeInfo bean) {
            // Bound to the single placeholder in where(), so the uuid goes in as an argument
            // rather than into the SQL text.
            return new String[]{bean.getUuid()};
        }
    }
}
