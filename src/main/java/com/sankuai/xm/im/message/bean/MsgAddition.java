package com.sankuai.xm.im.message.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.base.tinyorm.Table;
import com.sankuai.xm.base.tinyorm.TableProxy;

/**
 * An addition attached to a message (its type says which kind), as MsgAdditionService serves it:
 * the message's id, the addition's type and the server's entry as JSON. Stored in the table
 * "addition" of the SDK's database, one per message.
 */
public class MsgAddition {
    private long msgId;
    private short type;
    private String data;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /** An addition of a message the server numbered. */
    public boolean valid() {
        return msgId > 0;
    }

    @Override
    public String toString() {
        return "MsgAddition{msgId=" + msgId + ", type=" + type + "}";
    }

    /** The row of an addition, keyed by its message's id. */
    public static class $TableProxy implements TableProxy<MsgAddition> {
        @Override
        public Table create(MsgAddition bean) {
            Table table = new Table("addition", MsgAddition.class);
            Column msgId = new Column("msgid", 5);
            msgId.setId(new Column.Id());
            table.setIdColumn(msgId);
            table.addColumn("msgid", msgId);
            table.addColumn("type", new Column("type", 7));
            table.addColumn("data", new Column("data", 1));
            return table;
        }

        @Override
        public ContentValues insert(MsgAddition bean) {
            ContentValues values = update(bean, null);
            values.put("msgid", bean.getMsgId());
            return values;
        }

        @Override
        public MsgAddition query(Cursor cursor) {
            MsgAddition addition = new MsgAddition();
            addition.setMsgId(cursor.getLong(cursor.getColumnIndexOrThrow("msgid")));
            addition.setType(cursor.getShort(cursor.getColumnIndexOrThrow("type")));
            addition.setData(cursor.getString(cursor.getColumnIndexOrThrow("data")));
            return addition;
        }

        @Override
        public ContentValues update(MsgAddition bean, String[] columns) {
            ContentValues values = new ContentValues();
            values.put("type", bean.getType());
            values.put("data", bean.getData());
            return values;
        }

        @Override
        public String where(MsgAddition bean) {
            return "msgid=?";
        }

        @Override
        public String[] whereArgs(MsgAddition bean) {
            return new String[]{String.valueOf(bean.getMsgId())};
        }
    }
}
