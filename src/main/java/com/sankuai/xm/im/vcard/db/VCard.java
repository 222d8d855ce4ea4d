package com.sankuai.xm.im.vcard.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.base.tinyorm.Table;
import com.sankuai.xm.base.tinyorm.TableProxy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A profile card (user, group or public account) as the card cache stores it, in the "vcard"
 * table of the SDK's common database; its table mapping is VCard$$TableProxy.
 */
public class VCard {
    private String avatarUrl;
    private String bigAvatarUrl;
    private String name;
    private long infoId;
    private int type;
    private short inGroup;
    private short status;
    private String extension;
    private long updateStamp;
    private String description;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBigAvatarUrl() {
        return bigAvatarUrl;
    }

    public void setBigAvatarUrl(String bigAvatarUrl) {
        this.bigAvatarUrl = bigAvatarUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getInfoId() {
        return infoId;
    }

    public void setInfoId(long infoId) {
        this.infoId = infoId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public short getInGroup() {
        return inGroup;
    }

    public void setInGroup(short inGroup) {
        this.inGroup = inGroup;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getUpdateStamp() {
        return updateStamp;
    }

    public void setUpdateStamp(long updateStamp) {
        this.updateStamp = updateStamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Maps VCard fields to the "vcard" table columns. Column names here must match across create,
     * insert, query and update.
     */
    public static class $TableProxy implements TableProxy<VCard>
    {
      /**
       * False for a null name or a null or empty set, so an empty column list selects nothing.
       */
      private boolean contains(String name, Set<String> names)
      {
        if ((name != null) && (names != null) && (names.size() > 0))
          return names.contains(name);
        return false;
      }

      @Override
      public Table create(VCard card)
      {
        if (card == null)
          return null;
        // A null card yields no table.
        Table table = new Table("vcard", card.getClass());
        table.putColumn("avatar_url", new Column("avatar_url", 1));
        table.putColumn("big_avatar_url", new Column("big_avatar_url", 1));
        table.putColumn("name", new Column("name", 1));
        // info_id is the primary key and is not auto-incremented, so every row needs its info_id set
        // by the caller before insert.
        Column idColumn = new Column("info_id", 5);
        Column.Id id = new Column.Id();
        id.setAutoIncrement(false);
        idColumn.setId(id);
        table.setIdColumn(idColumn);
        table.putColumn("info_id", idColumn);
        // Each type code must stay consistent with the value kind that insert writes for the column,
        // such as Long for both info_id and uts.
        table.putColumn("type", new Column("type", 6));
        table.putColumn("in_group", new Column("in_group", 7));
        table.putColumn("status", new Column("status", 7));
        table.putColumn("extension", new Column("extension", 1));
        table.putColumn("uts", new Column("uts", 5));
        table.putColumn("description", new Column("description", 1));
        return table;
      }

      @Override
      public ContentValues insert(VCard card)
      {
        if (card == null)
          return null;
        ContentValues values = new ContentValues();
        values.put("avatar_url", card.getAvatarUrl());
        values.put("big_avatar_url", card.getBigAvatarUrl());
        values.put("name", card.getName());
        // The key is written explicitly because the database will not generate it.
        values.put("info_id", Long.valueOf(card.getInfoId()));
        values.put("type", Integer.valueOf(card.getType()));
        values.put("in_group", Short.valueOf(card.getInGroup()));
        values.put("status", Short.valueOf(card.getStatus()));
        values.put("extension", card.getExtension());
        values.put("uts", Long.valueOf(card.getUpdateStamp()));
        values.put("description", card.getDescription());
        return values;
      }

      @Override
      public VCard query(Cursor cursor)
      {
        if (cursor == null)
          return null;
        VCard card = new VCard();
        // A column absent from the cursor is skipped and keeps the VCard default, so partial
        // projections can be read.
        int columnIndex = cursor.getColumnIndex("avatar_url");
        if (columnIndex != -1)
          card.setAvatarUrl(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("big_avatar_url");
        if (columnIndex != -1)
          card.setBigAvatarUrl(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1)
          card.setName(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("info_id");
        if (columnIndex != -1)
          card.setInfoId(cursor.getLong(columnIndex));
        columnIndex = cursor.getColumnIndex("type");
        if (columnIndex != -1)
          card.setType(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex("in_group");
        if (columnIndex != -1)
          card.setInGroup(cursor.getShort(columnIndex));
        columnIndex = cursor.getColumnIndex("status");
        if (columnIndex != -1)
          card.setStatus(cursor.getShort(columnIndex));
        columnIndex = cursor.getColumnIndex("extension");
        if (columnIndex != -1)
          card.setExtension(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("uts");
        if (columnIndex != -1)
          card.setUpdateStamp(cursor.getLong(columnIndex));
        columnIndex = cursor.getColumnIndex("description");
        if (columnIndex != -1)
          card.setDescription(cursor.getString(columnIndex));
        return card;
      }

      @Override
      public ContentValues update(VCard card, String[] columns)
      {
        if (card == null)
          return null;
        // An empty array selects no column, and unknown names are ignored.
        HashSet columnSet = new HashSet();
        if (columns != null)
          columnSet.addAll(Arrays.asList(columns));
        ContentValues values = new ContentValues();
        // A null column list means every column is updated.
        if ((columns == null) || (contains("avatar_url", columnSet)))
          values.put("avatar_url", card.getAvatarUrl());
        if ((columns == null) || (contains("big_avatar_url", columnSet)))
          values.put("big_avatar_url", card.getBigAvatarUrl());
        if ((columns == null) || (contains("name", columnSet)))
          values.put("name", card.getName());
        if ((columns == null) || (contains("type", columnSet)))
          values.put("type", Integer.valueOf(card.getType()));
        if ((columns == null) || (contains("in_group", columnSet)))
          values.put("in_group", Short.valueOf(card.getInGroup()));
        if ((columns == null) || (contains("status", columnSet)))
          values.put("status", Short.valueOf(card.getStatus()));
        if ((columns == null) || (contains("extension", columnSet)))
          values.put("extension", card.getExtension());
        if ((columns == null) || (contains("uts", columnSet)))
          values.put("uts", Long.valueOf(card.getUpdateStamp()));
        if ((columns == null) || (contains("description", columnSet)))
          values.put("description", card.getDescription());
        return values;
      }

      @Override
      public String where(VCard card)
      {
        StringBuilder builder = new StringBuilder();
        // The row is matched by info_id alone.
        builder.append("info_id=" + card.getInfoId());
        builder.append(" AND ");
        if (builder.toString().endsWith(" AND "))
          builder.delete(builder.lastIndexOf(" AND "), -1 + builder.length());
        return builder.toString();
      }
    }
}
