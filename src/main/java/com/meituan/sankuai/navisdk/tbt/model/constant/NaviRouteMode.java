/*
 * Travel-mode enum with an integer mapping of Driving 1, Walking 2 and Riding 3. getFromIndex and
 * getIndex invert each other for those three; any other int becomes Unknown, and Unknown or null
 * becomes -1. getText and toAPI give string forms.
 */
package com.meituan.sankuai.navisdk.tbt.model.constant;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * description: 导航路线模式
 */
@Keep
public enum NaviRouteMode implements Serializable {

    /**
     * Declaration order differs from the integer index, so ordinal() is not the index: Riding has
     * ordinal 2 but index 3.
     */
    Unknown, Driving, Riding, Walking;

    @NonNull
    public static NaviRouteMode getFromIndex(int mode) {
        switch (mode) {
            case 1:
                return Driving;
            case 2:
                return Walking;
            case 3:
                return Riding;
            default:
                return Unknown;
        }
    }

    /**
     * @param mode mode为Driving时返回""，否则返回其索引值
     * @return String
     */
    public static String getText(NaviRouteMode mode) {
        int index = getIndex(mode);
        // Trace: Driving gives index 1 and so ""; Walking gives "2"; Unknown or null gives "-1".
        return index == 1 ? "" : String.valueOf(index);
    }

    public static boolean isDriving(NaviRouteMode mode) {
        return mode == NaviRouteMode.Driving;
    }

    public boolean isDriving() {
        return isDriving(this);
    }

    public static boolean isRiding(NaviRouteMode mode) {
        return mode == NaviRouteMode.Riding;
    }

    public boolean isRiding() {
        return isRiding(this);
    }

    public static boolean isRidingWalking(NaviRouteMode mode) {
        return mode == NaviRouteMode.Walking || mode == NaviRouteMode.Riding;
    }

    public boolean isRidingWalking() {
        return isRidingWalking(this);
    }

    public static boolean isWalking(NaviRouteMode mode) {
        return mode == NaviRouteMode.Walking;
    }

    public boolean isWalking() {
        return isWalking(this);
    }

    /**
     * Unknown falls out of the switch to "Unknown"; being an instance method, this never sees
     * null.
     */
    public String toAPI() {
        switch (this) {
            case Driving:
                return "Driving";
            case Walking:
                return "Walking";
            case Riding:
                return "Riding";
        }
        return "Unknown";
    }

    public static int getIndex(NaviRouteMode mode) {
        // Needed because switching on a null enum throws NullPointerException.
        if (mode == null) return -1;
        switch (mode) {
            case Driving:
                return 1;
            case Walking:
                return 2;
            case Riding:
                return 3;
        }
        return -1;
    }

    /**
     * Same result as isRidingWalking.
     */
    public static boolean isRW(NaviRouteMode mode) {
        if (mode == NaviRouteMode.Walking || mode == NaviRouteMode.Riding) {
            return true;
        }
        return false;
    }

}
