/*
 * Holds one permit of a group and maps it to the group_permit rows. The $TableProxy sets no id
 * column; a row is picked by the pair of gid and name, which where() and whereArgs() bind. insert
 * writes the value from update plus both key columns, while update writes only the value. So an
 * update never moves a permit to another group or name.
 */
package com.sankuai.xm.imui.controller.group.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.base.tinyorm.Table;
import com.sankuai.xm.base.tinyorm.TableProxy;

/**
 * One permission of a group (a GroupConst.PermitDefaultType name) with its value
 * (GroupConst.PermitValue), stored per group in the table "group_permit".
 */
public class GroupPermit {
    private long gid;
    private String name;
    private int value;

    /**
     * Used by query(), which then fills every field from the row.
     */
    public GroupPermit() {
    }

    public GroupPermit(long gid, String name, int value) {
        this.gid = gid;
        this.name = name;
        this.value = value;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /** The row of a permit: one per group and name. */
    public static class $TableProxy implements TableProxy<GroupPermit> {
        @Override
        public Table create(GroupPermit bean) {
            Table table = new Table("group_permit", GroupPermit.class);
            // No setIdColumn call here, unlike the other two tables; the key exists only as the
            // gid and name pair.
            table.addColumn("gid", new Column("gid", 5));
            table.addColumn("name", new Column("name", 1));
            table.addColumn("value", new Column("value", 6));
            return table;
        }

        @Override
        public ContentValues insert(GroupPermit bean) {
            ContentValues values = update(bean, null);
            values.put("gid", bean.getGid());
            values.put("name", bean.getName());
            return values;
        }

        @Override
        public GroupPermit query(Cursor cursor) {
            GroupPermit permit = new GroupPermit();
            // Each column must be in the cursor, or getColumnIndexOrThrow throws
            // IllegalArgumentException.
            permit.setGid(cursor.getLong(cursor.getColumnIndexOrThrow("gid")));
            permit.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            permit.setValue(cursor.getInt(cursor.getColumnIndexOrThrow("value")));
            return permit;
        }

        @Override
        public ContentValues update(GroupPermit bean, String[] columns) {
            ContentValues values = new ContentValues();
            values.put("value", bean.getValue());
            return values;
        }

        @Override
        public String where(GroupPermit bean) {
            return "gid=? AND name=?";
        }

        @Override
        public String[] whereArgs(GroupPermit bean) {
            // Selection arguments are strings, so the gid goes in as its decimal text: gid 42 and
            // name "x" give {"42", "x"}.
            return new String[]{String.valueOf(bean.getGid()), bean.getName()};
        }
    }
}
