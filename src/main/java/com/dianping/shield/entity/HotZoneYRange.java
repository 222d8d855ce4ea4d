package com.dianping.shield.entity;

/**
 * The band of a list, in the list's own y coordinates, that a hot zone watches: from startY down
 * to endY.
 */
public class HotZoneYRange {

    public int startY;
    public int endY;

    public HotZoneYRange(int startY, int endY) {
        this.startY = startY;
        this.endY = endY;
    }
}
