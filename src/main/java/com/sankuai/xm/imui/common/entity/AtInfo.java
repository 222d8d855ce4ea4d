/*
 * Parcelable mention target that holds either one uid or a list of uids, plus the display
 * nickname. Each constructor zeroes or nulls the other form.
 */
package com.sankuai.xm.imui.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AtInfo implements Parcelable {

    private long uid;
    private String nickname;
    private long[] uidList;

    public AtInfo(long uid, String nickname) {
        this.uid = uid;
        this.nickname = nickname;
        this.uidList = null;
    }

    public AtInfo(long[] uidList, String nickname) {
        this.uidList = uidList;
        this.nickname = nickname;
        this.uid = 0;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: uid, nickname, then the uid
     * array. Changing one order without the other corrupts the values.
     */
    protected AtInfo(Parcel in) {
        uid = in.readLong();
        nickname = in.readString();
        uidList = in.createLongArray();
    }

    public long[] getUidList() {
        return uidList;
    }

    public String getNickname() {
        return nickname;
    }

    public long getUid() {
        return uid;
    }

    /**
     * An empty array counts as no list.
     */
    public boolean hasUidList() {
        return uidList != null && uidList.length > 0;
    }

    /**
     * A uid of 0 counts as absent, which is also what the list constructor stores.
     */
    public boolean hasUid() {
        return uid != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(nickname);
        dest.writeLongArray(uidList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AtInfo> CREATOR = new Creator<AtInfo>() {
        @Override
        public AtInfo createFromParcel(Parcel in) {
            return new AtInfo(in);
        }

        @Override
        public AtInfo[] newArray(int size) {
            return new AtInfo[size];
        }
    };
}
