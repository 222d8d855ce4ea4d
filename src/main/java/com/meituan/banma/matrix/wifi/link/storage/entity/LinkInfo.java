package com.meituan.banma.matrix.wifi.link.storage.entity;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Arrays;

@Keep
@Entity
public class LinkInfo {

    /**
     * With autoGenerate, an id of 0 lets Room assign a fresh key on insert, so new objects should
     * keep the default.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    private boolean arrayData; // 是否是数组数据
    private boolean compressed;
    private boolean realTime;
    private String linkType;
    private String relativeUrl;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LinkInfo)) {
            return false;
        }
        LinkInfo linkInfo = (LinkInfo) o;
        // Compares every field except id. TextUtils.equals treats two null strings as equal, so a
        // pair of rows with null urls and types can still match.
        return realTime == linkInfo.realTime &&
                compressed == linkInfo.compressed &&
                arrayData == linkInfo.arrayData &&
                TextUtils.equals(relativeUrl, linkInfo.relativeUrl) &&
                TextUtils.equals(linkType, linkInfo.linkType);
    }

    public long getId() {
        return id;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    /**
     * The varargs call boxes the booleans into an array, and Arrays.hashCode gives null elements a
     * hash of 0.
     */
    int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    @Override
    public int hashCode() {
        // Leaves out arrayData as well as id. Since equals still checks arrayData, equal objects
        // always get equal hashes, and rows that differ only in arrayData simply share a bucket.
        return hash(relativeUrl, realTime, linkType, compressed);
    }

    public boolean isArrayData() {
        return arrayData;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public boolean isRealTime() {
        return realTime;
    }

    public void setArrayData(boolean arrayData) {
        this.arrayData = arrayData;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }

    public void setRelativeUrl(String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }
}
