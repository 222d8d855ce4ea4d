/*
 * Holds three float angles (yaw, pitch, roll) set only through the constructor and read through
 * getters.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

/**
 * Device attitude angles reported with a location.
 */
@Keep
public class Euler {
    float yaw;
    float pitch;
    float roll;

    /**
     * Leaves all three angles at 0.
     */
    public Euler() {
    }

    public Euler(float yaw, float pitch, float roll) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }
}
