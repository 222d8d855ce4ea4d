/*
 * Describes one playback task from an online listing and adapts its fields to the
 * BaseListDialog.BaseItem contract. The id serves as both name and display name, startTime is the
 * item time, the type is 1 and there is no local path. Equality and hashing use deviceType,
 * naviID, id, uuid, startTime and endTime, so two items that differ only in PlaybackDataVersion or
 * dataServerVersion are equal.
 */
package com.meituan.sankuai.navisdk_playback.select.data;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk_playback.select.base.BaseListDialog;

import java.util.Objects;

@Keep
public class OnlineTaskItem extends BaseListDialog.BaseItem {

    public String deviceType;
    public String naviID;
    public String id;
    public String uuid;
    public long startTime;
    public long endTime;
    public int PlaybackDataVersion;
    public int dataServerVersion;

    @Override
    public String getName() {
        return id;
    }

    @Override
    public int getType() {
        // Type code 1 marks online items; RecordTaskItem reports 3.
        return 1;
    }

    @Override
    public long getTime() {
        return startTime;
    }

    @Override
    public String getPath() {
        // An online item has no local file, so the path is always null.
        return null;
    }

    @Override
    public String getShowName() {
        return id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // The two version fields are left out of this text.
        return "OnlineTaskItem{" +
                "deviceType='" + deviceType + '\'' +
                ", naviID='" + naviID + '\'' +
                ", id='" + id + '\'' +
                ", uuid='" + uuid + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }

    @Override
    public int getPlaybackDataVersion() {
        return PlaybackDataVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so a subclass instance never equals an OnlineTaskItem.
        if (o == null || getClass() != o.getClass()) return false;
        OnlineTaskItem item = (OnlineTaskItem) o;
        return startTime == item.startTime &&
                endTime == item.endTime &&
                Objects.equals(deviceType, item.deviceType) &&
                Objects.equals(naviID, item.naviID) &&
                Objects.equals(id, item.id) &&
                Objects.equals(uuid, item.uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceType, naviID, id, uuid, startTime, endTime);
    }
}
