/*
 * One stretch of the route book, given by its start and end shape-point indexes and a type, copied
 * either from the engine's segment model or from three ints.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

@Keep
public class NaviSegment {

    /**
     * 起始点对应的shapePoint片段下标
     * */
    public int coordSIndex;
    /**
     * 结束点对应的shapePoint片段下标
     * */
    public int coordEIndex;
    /**
     * segment类型
     * */
    public int segmentType;

    /**
     * Copies the three fields from the engine type of the same name, which must not be null.
     */
    public NaviSegment(com.meituan.sankuai.map.navi.naviengine.model.NaviSegment naviSegment) {
        coordSIndex = naviSegment.coordSIndex;
        coordEIndex = naviSegment.coordEIndex;
        segmentType = naviSegment.segmentType;
    }

    public NaviSegment(int coordSIndex, int coordEIndex, int segmentType) {
        this.coordSIndex = coordSIndex;
        this.coordEIndex = coordEIndex;
        this.segmentType = segmentType;
    }
}
