package com.sankuai.xm.imui.controller.group.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.base.tinyorm.Table;
import com.sankuai.xm.base.tinyorm.TableProxy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A group's announcement (one per group, stored by its gid): its id, text, editor and edit time,
 * and whether this account has read it (read 1) with the count of members who have not.
 */
public class GroupAnnouncement {
    private long gid;
    private long announcementId;
    private String content;
    private String editor;
    private long editorUid;
    private long editorTime;
    private short read;
    private int unreadCount;

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public long getAnnouncementId() {
        return announcementId;
    }

    public void setAnnouncementId(long announcementId) {
        this.announcementId = announcementId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public long getEditorUid() {
        return editorUid;
    }

    public void setEditorUid(long editorUid) {
        this.editorUid = editorUid;
    }

    public long getEditorTime() {
        return editorTime;
    }

    public void setEditorTime(long editorTime) {
        this.editorTime = editorTime;
    }

    public short getRead() {
        return read;
    }

    public void setRead(short read) {
        this.read = read;
    }

    public boolean isRead() {
        return read == 1;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Maps GroupAnnouncement rows in table "group_announcement". gid is the key column and is not
     * auto-incremented, so callers must set it before inserting.
     */
    public static class $TableProxy implements TableProxy<GroupAnnouncement> {

        private boolean contains(String item, Set<String> set) {
            // False for a null item and for a null or empty set, so an empty set never matches any
            // column.
            return !(item == null || set == null || set.size() <= 0) && set.contains(item);
        }

        @Override
        public Table create(GroupAnnouncement instance) {
            if (instance == null) {
                return null;
            }
            Table table = new Table("group_announcement", instance.getClass());
            Column column;
            column = new Column("gid", 5);
            Column.Id id = new Column.Id();
            // The gid comes from the caller; insert() writes it along with the other columns.
            id.setAutoIncrement(false);
            column.setId(id);
            table.setIdColumn(column);
            table.addColumn("gid", column);

            table.addColumn("gaid", new Column("gaid", 5));
            table.addColumn("content", new Column("content", 1));
            table.addColumn("editor", new Column("editor", 1));
            table.addColumn("ed_uid", new Column("ed_uid", 5));
            table.addColumn("ed_time", new Column("ed_time", 5));
            table.addColumn("read", new Column("read", 7));
            table.addColumn("unreadCount",new Column("unreadCount",6));
            return table;
        }

        @Override
        public ContentValues insert(GroupAnnouncement instance) {
            if (instance == null) {
                return null;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("gid", instance.getGid());
            contentValues.put("gaid", instance.getAnnouncementId());
            contentValues.put("content", instance.getContent());
            contentValues.put("editor", instance.getEditor());
            contentValues.put("ed_uid", instance.getEditorUid());
            contentValues.put("ed_time", instance.getEditorTime());
            contentValues.put("read", instance.getRead());
            contentValues.put("unreadCount", instance.getUnreadCount());
            return contentValues;
        }

        @Override
        public GroupAnnouncement query(Cursor cursor) {
            if (cursor == null) {
                return null;
            }
            GroupAnnouncement instance = new GroupAnnouncement();
            int index;
            // Columns absent from the cursor are skipped, and those fields keep whatever the no-arg
            // constructor gave them.
            index = cursor.getColumnIndex("gid");
            if (index != -1) {
                instance.setGid(cursor.getLong(index));
            }
            index = cursor.getColumnIndex("gaid");
            if (index != -1) {
                instance.setAnnouncementId(cursor.getLong(index));
            }
            index = cursor.getColumnIndex("content");
            if (index != -1) {
                instance.setContent(cursor.getString(index));
            }
            index = cursor.getColumnIndex("editor");
            if (index != -1) {
                instance.setEditor(cursor.getString(index));
            }
            index = cursor.getColumnIndex("ed_uid");
            if (index != -1) {
                instance.setEditorUid(cursor.getLong(index));
            }
            index = cursor.getColumnIndex("ed_time");
            if (index != -1) {
                instance.setEditorTime(cursor.getLong(index));
            }
            index = cursor.getColumnIndex("read");
            if (index != -1) {
                // The read flag is stored and read back as a short.
                instance.setRead(cursor.getShort(index));
            }
            index = cursor.getColumnIndex("unreadCount");
            if (index != -1) {
                instance.setUnreadCount(cursor.getInt(index));
            }

            return instance;
        }

        @Override
        public ContentValues update(GroupAnnouncement instance, String[] columns) {
            if (instance == null) {
                return null;
            }
            // A null columns array updates every column except gid. An empty array matches nothing and
            // yields empty values.
            Set<String> set = new HashSet<String>();
            if (columns != null) {
                set.addAll(Arrays.asList(columns));
            }
            ContentValues contentValues = new ContentValues();
            // gid is never written here because it is the key that where() selects on.
            if (columns == null || contains("gaid", set)) {
                contentValues.put("gaid", instance.getAnnouncementId());
            }
            if (columns == null || contains("content", set)) {
                contentValues.put("content", instance.getContent());
            }
            if (columns == null || contains("editor", set)) {
                contentValues.put("editor", instance.getEditor());
            }
            if (columns == null || contains("ed_uid", set)) {
                contentValues.put("ed_uid", instance.getEditorUid());
            }
            if (columns == null || contains("ed_time", set)) {
                contentValues.put("ed_time", instance.getEditorTime());
            }
            if (columns == null || contains("read", set)) {
                contentValues.put("read", instance.getRead());
            }
            if (columns == null || contains("unreadCount", set)) {
                contentValues.put("unreadCount", instance.getUnreadCount());
            }
            return contentValues;
        }

        @Override
        public String where(GroupAnnouncement instance) {
            StringBuilder stringBuilder = new StringBuilder();
            // The gid is numeric and appended unquoted, for example "gid=42".
            stringBuilder.append("gid" + "=" + instance.getGid());
            stringBuilder.append(" AND ");
            String result = stringBuilder.toString();
            if (result.endsWith(" AND ")) {
                // Removes the separator added above. The delete stops one character short, so gid 42
                // gives "gid=42 " with a trailing space.
                stringBuilder.delete(stringBuilder.lastIndexOf(" AND "), stringBuilder.length() - 1);
            }
            return stringBuilder.toString();
        }
    }
}
