/*
 * Carries the flags for one location fix (location type, mock flag, isDr flag and mock track type)
 * and moves them through Android Parcels. writeToParcel and the Parcel constructor must keep the
 * same field order, int, byte, byte, int, because Parcel data has no field names. Any change to
 * that order on one side breaks reading on the other.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class NaviLocTypeInfo implements Parcelable {

    @Keep
    private int locType;            // 定位类型，默认0
    @Keep
    private boolean isMock;         // 是否为模拟导航
    @Keep
    private boolean isDr;           // 是否为dr点
    @Keep
    private int mockType;           // mock轨迹类型，默认0

    /**
     * Sets type 0, not mock, not isDr and mock type 0, the same values Java would give by default,
     * written out explicitly.
     */
    public NaviLocTypeInfo() {
        locType = 0;
        isMock = false;
        isDr = false;
        mockType = 0;
    }

    public NaviLocTypeInfo(int locType, boolean isMock, boolean isDr, int mockType) {
        this.locType = locType;
        this.isMock = isMock;
        this.isDr = isDr;
        this.mockType = mockType;
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; each boolean comes back
     * true for any non-zero byte.
     */
    protected NaviLocTypeInfo(Parcel in) {
        locType = in.readInt();
        isMock = in.readByte() != 0;
        isDr = in.readByte() != 0;
        mockType = in.readInt();
    }

    /**
     * Parcelable needs this creator to rebuild instances; newArray returns an array of the given
     * size filled with nulls.
     */
    public static final Creator<NaviLocTypeInfo> CREATOR = new Creator<NaviLocTypeInfo>() {
        @Override
        public NaviLocTypeInfo createFromParcel(Parcel in) {
            return new NaviLocTypeInfo(in);
        }

        @Override
        public NaviLocTypeInfo[] newArray(int size) {
            return new NaviLocTypeInfo[size];
        }
    };

    public boolean getIsDr() {
        return isDr;
    }

    public boolean getIsMock() {
        return isMock;
    }

    public int getLocType() {
        return locType;
    }

    public int getMockType() {
        return mockType;
    }

    public void setIsDr(boolean mIsDr) {
        isDr = mIsDr;
    }

    public void setIsMock(boolean mIsMock) {
        isMock = mIsMock;
    }

    public void setLocType(int mLocType) {
        locType = mLocType;
    }

    public void setMockType(int mMockType) {
        mockType = mMockType;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(locType);
        // Booleans are stored as one byte each, 1 for true and 0 for false, which the != 0 test
        // reverses on reading.
        dest.writeByte((byte) (isMock ? 1 : 0));
        dest.writeByte((byte) (isDr ? 1 : 0));
        dest.writeInt(mockType);
    }

    @Override
    public String toString() {
        return "NaviLocTypeInfo{" +
                "locType=" + locType +
                ", isMock=" + isMock +
                ", isDr=" + isDr +
                ", mockType=" + mockType +
                '}';
    }
}
