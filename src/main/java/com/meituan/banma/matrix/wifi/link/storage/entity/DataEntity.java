package com.meituan.banma.matrix.wifi.link.storage.entity;

import androidx.annotation.Keep;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * One record of a link, kept in the iot_data table until it is reported. Status 0 is pending.
 */
@Keep
@Entity(tableName = "iot_data")
public class DataEntity {

    /** A record waiting to be reported. */
    public static final int STATUS_PENDING = 0;

    @PrimaryKey(autoGenerate = true)
    private long id;
    private String type;
    private long time;
    private String data;
    private int status;
    private long linkId;
    private int flag;
    /** Where the record is kept outside the database (its storage key); not a table column. */
    @Ignore
    private String extra;

    /**
     * The record as it goes into the database: a new row (id 0, so one is assigned), pending.
     */
    public static DataEntity cacheEntity(DataEntity entity) {
        DataEntity cached = new DataEntity();
        cached.type = entity.type;
        cached.time = entity.time;
        cached.data = entity.data;
        cached.linkId = entity.linkId;
        cached.flag = entity.flag;
        cached.status = STATUS_PENDING;
        return cached;
    }

    /**
     * The records of a batch that carry data to report; records without data are left out.
     */
    public static List<DataEntity> reportEntity(List<DataEntity> entities) {
        List<DataEntity> result = new ArrayList<>();
        if (entities == null) {
            return result;
        }
        for (DataEntity entity : entities) {
            if (entity != null && entity.data != null) {
                result.add(entity);
            }
        }
        return result;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getLinkId() {
        return linkId;
    }

    public void setLinkId(long linkId) {
        this.linkId = linkId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
