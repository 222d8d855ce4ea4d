package com.meituan.sankuai.navisdk.api.inside.model;

import com.meituan.sankuai.navisdk.tbt.model.DirectionInfo;

/**
 * 矢量路口引导图信息类
 * <p>
 * 用于封装导航过程中路口引导图的相关信息，包括路口类型、转向类型、图标URL、
 * 道路名称等引导信息。
 */
public class NaviVectorCrossGuideInfo {

    // 路口方向信息对象
    private DirectionInfo directionInfo;
    // 路口类型
    private int crossType;
    // 转向类型
    private int turnType;
    // 路口引导图标的URL地址
    private String iconUrl;
    // 下一条道路的名称
    private String nextRoadName;
    // 出口名称
    private String exitName;
    // 当前道路名称
    private String roadName;
    // 距离路口的剩余距离
    private float distance;
    // 车道数量
    private int laneCount;

    /**
     * 获取路口方向信息
     *
     * @return 路口方向信息对象
     */
    public DirectionInfo getDirectionInfo() {
        // Null until setDirectionInfo is called; no default object is created.
        return directionInfo;
    }

    /**
     * 获取路口类型
     *
     * @return 路口类型值
     */
    public int getCrossType() {
        // Any int is stored as given. This class defines no constant set for crossType, so unset
        // reads 0.
        return crossType;
    }

    /**
     * 获取转向类型
     *
     * @return 转向类型值
     */
    public int getTurnType() {
        return turnType;
    }

    /**
     * 获取路口引导图标URL
     *
     * @return 图标的URL地址
     */
    public String getIconUrl() {
        // Null until set. The string is not checked to be a URL.
        return iconUrl;
    }

    /**
     * 获取下一道路名称
     *
     * @return 下一条道路的名称
     */
    public String getNextRoadName() {
        return nextRoadName;
    }

    /**
     * 获取出口名称
     *
     * @return 出口名称
     */
    public String getExitName() {
        return exitName;
    }

    /**
     * 获取当前道路名称
     *
     * @return 当前道路名称
     */
    public String getRoadName() {
        return roadName;
    }

    /**
     * 获取距离路口的剩余距离
     *
     * @return 剩余距离
     */
    public float getDistance() {
        // 0f both when unset and when the crossing is reached. The setter does not reject negative
        // values.
        return distance;
    }

    /**
     * 获取车道数量
     *
     * @return 车道数量
     */
    public int getLaneCount() {
        // Unset and zero lanes both return 0, so a caller cannot tell them apart from this value
        // alone.
        return laneCount;
    }

    /**
     * 设置路口方向信息
     *
     * @param directionInfo 路口方向信息对象
     */
    public void setDirectionInfo(DirectionInfo directionInfo) {
        this.directionInfo = directionInfo;
    }

    /**
     * 设置路口类型
     *
     * @param crossType 路口类型值
     */
    public void setCrossType(int crossType) {
        this.crossType = crossType;
    }

    /**
     * 设置转向类型
     *
     * @param turnType 转向类型值
     */
    public void setTurnType(int turnType) {
        this.turnType = turnType;
    }

    /**
     * 设置路口引导图标URL
     *
     * @param iconUrl 图标的URL地址
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * 设置下一道路名称
     *
     * @param nextRoadName 下一条道路的名称
     */
    public void setNextRoadName(String nextRoadName) {
        this.nextRoadName = nextRoadName;
    }

    /**
     * 设置出口名称
     *
     * @param exitName 出口名称
     */
    public void setExitName(String exitName) {
        this.exitName = exitName;
    }

    /**
     * 设置当前道路名称
     *
     * @param roadName 当前道路名称
     */
    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    /**
     * 设置距离路口的剩余距离
     *
     * @param distance 剩余距离
     */
    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * 设置车道数量
     *
     * @param laneCount 车道数量
     */
    public void setLaneCount(int laneCount) {
        this.laneCount = laneCount;
    }
}
