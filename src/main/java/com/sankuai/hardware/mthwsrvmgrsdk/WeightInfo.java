/*
 * Holds one scale reading, five flags and two floats, and carries it between processes as a
 * Parcelable. setValues fills it on the sending side, and the getters expose the two floats and
 * four of the flags. The Parcel constructor and writeToParcel must use the same field order, which
 * differs from setValues' parameter order for tare and overload. Parcel's boolean read and write
 * methods need API level Q, hence the annotations.
 */
package com.sankuai.hardware.mthwsrvmgrsdk;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RequiresApi;

public class WeightInfo implements Parcelable {
    private boolean unitWeight; // 0点稳定
    private boolean moving;
    private boolean overload;   // 是否超重
    private boolean tared;      // 是否去皮
    private boolean stable;     //是否稳定
    private float netWeight;    // 净重
    private float zero;   // 毛重


    @RequiresApi(api = Build.VERSION_CODES.Q)
    private WeightInfo(Parcel in) {
        // Read order unitWeight, moving, tared, overload, stable, netWeight, zero must match
        // writeToParcel exactly, or values land in the wrong fields.
        unitWeight = in.readBoolean();
        moving = in.readBoolean();
        tared = in.readBoolean();
        overload = in.readBoolean();
        stable = in.readBoolean();
        netWeight = in.readFloat();
        zero = in.readFloat();
    }

    /**
     * Parameters map by name except weight, which is stored in zero.
     */
    public void setValues(boolean unit, boolean move, boolean tare, boolean overload, boolean stable, float netWeight, float weight) {
        this.unitWeight = unit;
        this.moving = move;
        this.overload = overload;
        this.tared = tare;
        this.stable = stable;
        this.netWeight = netWeight;
        this.zero = weight;
    }

    /**
     * Returns the zero field, which setValues fills from its last parameter.
     */
    public float getUnitWeight() {
        return zero;
    }

    public float getNetWeight() {
        return netWeight;
    }

    /**
     * Returns the unitWeight field, which setValues fills from its first parameter.
     */
    public boolean isZero() {
        return unitWeight;
    }

    public boolean isTared() {
        return tared;
    }

    public boolean isStable() {
        return stable;
    }

    public boolean isOverload() {
        return overload;
    }

    public WeightInfo() {
    }

    public static final Creator<WeightInfo> CREATOR = new Creator<WeightInfo>() {
        @RequiresApi(api = Build.VERSION_CODES.Q)
        @Override
        public WeightInfo createFromParcel(Parcel in) {
            return new WeightInfo(in);
        }

        @Override
        public WeightInfo[] newArray(int size) {
            return new WeightInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBoolean(this.unitWeight);
        dest.writeBoolean(this.moving);
        dest.writeBoolean(this.tared);
        dest.writeBoolean(this.overload);
        dest.writeBoolean(this.stable);
        dest.writeFloat(this.netWeight);
        dest.writeFloat(this.zero);
    }

}
