/*
 * A public-field record for one route link: point indexes and spans, length, direction, id, speed
 * limit, traffic light flag and road condition. It also holds arrays of names, kinds and
 * properties, each scoped by a Range.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

@Keep
public class NaviLink {
    public int pointIndex;
    public int pointSize;

    public int allPointIndex;  // 设计为全局link点index（可看作点在路径中位置）
    public int allPointSize;   // 设计为全局link点size（可看作跨度，和index一起使用）

    public int lastAllPointIndex; //记录高速服务区的allPointIndex
    public int lastPointIndex;

    public double linkLength;
    public int direction;   //道路方向，0-顺向通行，1-逆向通行； 由新导航引擎返回
    public long linkId;
    public float speedLimit;
    public NaviLinkName[] linkNames;
    public NaviLinkKind[] kinds;
    public NaviLinkProp[] props;
    public boolean trafficLight;
    public NaviRoadConditionType roadConditionType;
}
