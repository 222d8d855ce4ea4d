/*
 * Maps a session tag to and from its table row for TinyORM. create declares seven columns, and
 * insert and update produce a value for each of the seven from the bean, so a row round-trips
 * through query unchanged. Columns are matched by their names, which must stay identical across
 * create, update and query.
 */
package com.sankuai.xm.imextra.impl.sessionpresent.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.base.tinyorm.Table;
import com.sankuai.xm.base.tinyorm.TableProxy;

/**
 * A session tag as the tag table ("chat_msg_tag" of the account's extension database) stores it:
 * the chat's session key, the message that set it, its source (0: a received message), the
 * chat's channel, the message's server time (sts) and the time it expires (tts).
 */
public class DBSessionMsgSpecialTag {
    /**
     * The session key string, as SessionId.toKeyString gives it; the service groups rows and
     * matches them to sessions on this value.
     */
    private String chat;
    private String msgUuid;
    private String tag;
    private int source;
    private short channel;
    private long sts;
    /**
     * The service writes Long.MAX_VALUE here for tags that come from parsers.
     */
    private long tts;

    public String getChat() {
        return chat;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public long getTts() {
        return tts;
    }

    public void setTts(long tts) {
        this.tts = tts;
    }

    /** The table mapping that TinyORM finds as DBSessionMsgSpecialTag$$TableProxy. */
    public static class $TableProxy implements TableProxy<DBSessionMsgSpecialTag> {
        /**
         * No id column is set here, unlike the card table, so this mapping names no key column for
         * a row.
         */
        @Override
        public Table create(DBSessionMsgSpecialTag bean) {
            Table table = new Table("chat_msg_tag", DBSessionMsgSpecialTag.class);
            // Type codes follow the value kinds that update writes: 1 for String, 6 for the int
            // source, 7 for the short channel and 5 for the long times. A field's type and its
            // code must change together.
            table.putColumn("chat", new Column("chat", 1));
            table.putColumn("msgUuid", new Column("msgUuid", 1));
            table.putColumn("tag", new Column("tag", 1));
            table.putColumn("source", new Column("source", 6));
            table.putColumn("channel", new Column("channel", 7));
            table.putColumn("sts", new Column("sts", 5));
            table.putColumn("tts", new Column("tts", 5));
            return table;
        }

        @Override
        public ContentValues insert(DBSessionMsgSpecialTag bean) {
            // Insert and update share one mapping, so a new column only has to be added in update.
            return update(bean, null);
        }

        @Override
        public DBSessionMsgSpecialTag query(Cursor cursor) {
            DBSessionMsgSpecialTag bean = new DBSessionMsgSpecialTag();
            // getColumnIndexOrThrow makes every column required: a cursor whose projection lacks
            // one throws IllegalArgumentException instead of leaving the field at its default.
            bean.setChat(cursor.getString(cursor.getColumnIndexOrThrow("chat")));
            bean.setMsgUuid(cursor.getString(cursor.getColumnIndexOrThrow("msgUuid")));
            bean.setTag(cursor.getString(cursor.getColumnIndexOrThrow("tag")));
            bean.setSource(cursor.getInt(cursor.getColumnIndexOrThrow("source")));
            bean.setChannel(cursor.getShort(cursor.getColumnIndexOrThrow("channel")));
            bean.setSts(cursor.getLong(cursor.getColumnIndexOrThrow("sts")));
            bean.setTts(cursor.getLong(cursor.getColumnIndexOrThrow("tts")));
            return bean;
        }

        @Override
        public ContentValues update(DBSessionMsgSpecialTag bean, String[] columns) {
            // The columns argument is ignored, so even a partial update writes all seven values;
            // each primitive is boxed to its matching wrapper by put.
            ContentValues values = new ContentValues();
            values.put("chat", bean.getChat());
            values.put("msgUuid", bean.getMsgUuid());
            values.put("tag", bean.getTag());
            values.put("source", bean.getSource());
            values.put("channel", bean.getChannel());
            values.put("sts", bean.getSts());
            values.put("tts", bean.getTts());
            return values;
        }

        @Override
        public String where(DBSessionMsgSpecialTag bean) {
            // Returns null for every bean, so this mapping supplies no clause that picks out a
            // single row.
            return null;
        }
    }
}
