package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

/**
 * 导航途经点信息类
 * <p>
 * 用于封装导航过程中途经点的相关信息，包括途经点名称、坐标位置、
 * 到达时间、剩余距离等数据。
 */
@Keep
public class NaviWayPoint {

    // 到达途经点的预估时间
    private int timeToWayPoint;
    // 距离途经点的剩余距离
    private int distanceToWayPoint;
    // 途经点在路线中的索引位置
    private int wayPointIndex;
    // 途经点对应的路线索引
    private int wayPointRouteIndex;
    // 途经点对应的路线形状索引
    private int wayPointRouteShapeIndex;
    // 途经点的地理位置坐标
    private LatLng routeWayPoint;
    // 途经点的路径节点信息（POI信息）
    private NaviRouteNode naviPoiWayPoint;
    // 是否已经通过该途经点
    public boolean isPassedWayPoint;

    /**
     * 获取途经点名称
     *
     * @return 途经点名称，如果路径节点为空则返回null
     */
    public String getWayPointName() {
        // Returns null instead of throwing when no route node has been set. The name is read
        // through the node on every call, so replacing the node changes the name.
        if (naviPoiWayPoint == null) {
            return null;
        }
        return naviPoiWayPoint.getPointName();
    }

    /**
     * 获取距离途经点的剩余距离
     *
     * @return 剩余距离
     */
    public int getDistanceToWayPoint() {
        return distanceToWayPoint;
    }

    /**
     * 获取途经点的路径节点信息
     *
     * @return 路径节点信息对象
     */
    public NaviRouteNode getNaviPoiWayPoint() {
        // The node is returned by reference. Changes made through it are seen by getWayPointName.
        return naviPoiWayPoint;
    }

    /**
     * 获取途经点的地理位置坐标
     *
     * @return 途经点的经纬度坐标
     */
    public LatLng getRouteWayPoint() {
        return routeWayPoint;
    }

    /**
     * 获取到达途经点的预估时间
     *
     * @return 预估时间
     */
    public int getTimeToWayPoint() {
        return timeToWayPoint;
    }

    /**
     * 获取途经点在路线中的索引位置
     *
     * @return 在路线中的索引位置
     */
    public int getWayPointIndex() {
        // All three indices start at 0, the same as a real first index. isPassedWayPoint is a
        // public field with no accessor, and it starts false.
        return wayPointIndex;
    }

    /**
     * 获取途经点对应的路线索引
     *
     * @return 路线索引
     */
    public int getWayPointRouteIndex() {
        return wayPointRouteIndex;
    }

    /**
     * 获取途经点对应的路线形状索引
     *
     * @return 路线形状索引
     */
    public int getWayPointRouteShapeIndex() {
        return wayPointRouteShapeIndex;
    }

    /**
     * 设置距离途经点的剩余距离
     *
     * @param distanceToWayPoint 剩余距离
     */
    public void setDistanceToWayPoint(int distanceToWayPoint) {
        // No range check. Negative distances are stored as given.
        this.distanceToWayPoint = distanceToWayPoint;
    }

    /**
     * 设置途经点的路径节点信息
     *
     * @param naviPoiWayPoint 路径节点信息对象
     */
    public void setNaviPoiWayPoint(NaviRouteNode naviPoiWayPoint) {
        this.naviPoiWayPoint = naviPoiWayPoint;
    }

    /**
     * 设置途经点的地理位置坐标
     *
     * @param routeWayPoint 途经点的经纬度坐标
     */
    public void setRouteWayPoint(LatLng routeWayPoint) {
        this.routeWayPoint = routeWayPoint;
    }

    /**
     * 设置到达途经点的预估时间
     *
     * @param timeToWayPoint 预估时间
     */
    public void setTimeToWayPoint(int timeToWayPoint) {
        this.timeToWayPoint = timeToWayPoint;
    }

    /**
     * 设置途经点在路线中的索引位置
     *
     * @param wayPointIndex 在路线中的索引位置
     */
    public void setWayPointIndex(int wayPointIndex) {
        this.wayPointIndex = wayPointIndex;
    }

    /**
     * 设置途经点对应的路线索引
     *
     * @param wayPointRouteIndex 路线索引
     */
    public void setWayPointRouteIndex(int wayPointRouteIndex) {
        this.wayPointRouteIndex = wayPointRouteIndex;
    }

    /**
     * 设置途经点对应的路线形状索引
     *
     * @param wayPointRouteShapeIndex 路线形状索引
     */
    public void setWayPointRouteShapeIndex(int wayPointRouteShapeIndex) {
        this.wayPointRouteShapeIndex = wayPointRouteShapeIndex;
    }
}
