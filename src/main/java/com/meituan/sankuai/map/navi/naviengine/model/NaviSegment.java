/*
 * Marks a stretch by a start index, an end index and an int type.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviSegment {
    /**
     * The fields are public, so they can be written directly even though there are no setters;
     * nothing checks that coordSIndex is at most coordEIndex.
     */
    public int coordSIndex;
    public int coordEIndex;
    public int segmentType;

    public NaviSegment() {

    }

    public NaviSegment(int coordSIndex, int coordEIndex, int segmentType) {
        this.coordSIndex = coordSIndex;
        this.coordEIndex = coordEIndex;
        this.segmentType = segmentType;
    }

    public int getCoordEIndex() {
        return coordEIndex;
    }

    public int getCoordSIndex() {
        return coordSIndex;
    }

    public int getSegmentType() {
        return segmentType;
    }
}
