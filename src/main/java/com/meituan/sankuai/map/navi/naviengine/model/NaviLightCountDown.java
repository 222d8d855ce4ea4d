/*
 * Records a traffic-light countdown as an int color, a long timestamp and an int countdown type.
 * The constructor sets them once and only getters expose them, so only code in this package can
 * change the fields directly.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviLightCountDown {
   int color;
   long timestamp;
   int countdownType;


    public int getColor() {
        return this.color;
    }

    /**
     * Get timestamp
     */
    public long getTimestamp() {
        return this.timestamp;
    }


    public int getCountdownType() {
        return countdownType;
    }

    public NaviLightCountDown(int color, long timestamp,
                              int countdownType) {
        this.color = color;
        this.timestamp = timestamp;
        this.countdownType = countdownType;
    }


}
