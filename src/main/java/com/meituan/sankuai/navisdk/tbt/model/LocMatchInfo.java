/*
 * Holds the result of matching a location to the route: the snapped point, the coordinate and
 * shape indexes, the bearing, the match type and the link index. A copy constructor duplicates it.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

@Keep
public class LocMatchInfo {
    public LatLng point;//匹配后的点
    public int coordIndex;    //匹配的点索引
    public int coordShapeIndex;    //匹配的对象所在的Coord图形索引
    public float routeBearing;   //路线的方位角
    public int matchType;   //匹配类型
    public int linkIndex; //在当前路线中的link索引

    public LocMatchInfo() {

    }

    /**
     * A null source leaves every field at its default (0, 0f, null). Otherwise point is assigned
     * by reference, so both objects share one LatLng.
     */
    public LocMatchInfo(LocMatchInfo lhs) {
        if (lhs == null) {
            return ;
        }
        coordIndex = lhs.coordIndex;
        coordShapeIndex = lhs.coordShapeIndex;
        routeBearing = lhs.routeBearing;
        matchType = lhs.matchType;
        point = lhs.point;
        linkIndex = lhs.linkIndex;
    }
}
