/*
 * Parcelable holder for two byte arrays, the TUSN data and its extension bits, with plain getters
 * and setters. Parcel reading and writing handle both arrays in the same fixed order.
 */
package com.meituan.pos.holygrail.sdk.pinpad.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.pos.holygrail.sdk.data.ReadFromParcel;

public class TusnInfo implements Parcelable, ReadFromParcel {
    /**
     * Unmarshals through the protected constructor, which delegates to readFromParcel.
     */
    public static final Creator<TusnInfo> CREATOR = new Creator<TusnInfo>() {

        @Override
        public TusnInfo createFromParcel(Parcel parcel) {
            return new TusnInfo(parcel);
        }

        @Override
        public TusnInfo[] newArray(int size) {
            return new TusnInfo[size];
        }
    };

    public TusnInfo() {
    }

    private byte[] tusnData;       // TUSN
    private byte[] tusnExtra;      // TUSN 扩展位

    /**
     * Must read in the same order writeToParcel writes, data then extra; an array written as null
     * comes back as null.
     */
    @Override
    public void readFromParcel(Parcel parcel) {
        tusnData = parcel.createByteArray();
        tusnExtra = parcel.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeByteArray(tusnData);
        parcel.writeByteArray(tusnExtra);
    }

    protected TusnInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Returns the stored array itself, so changes the caller makes show up in this object.
     */
    public byte[] getTusnData() {
        return tusnData;
    }

    public byte[] getTusnExtra() {
        return tusnExtra;
    }

    public void setTusnData(byte[] tusnData) {
        this.tusnData = tusnData;
    }

    public void setTusnExtra(byte[] tusnExtra) {
        this.tusnExtra = tusnExtra;
    }
}
