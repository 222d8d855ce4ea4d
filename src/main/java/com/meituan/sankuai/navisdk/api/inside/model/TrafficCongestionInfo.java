package com.meituan.sankuai.navisdk.api.inside.model;

import com.meituan.sankuai.map.navi.naviengine.model.NaviLatLng;

/**
 * 交通拥堵信息类
 * <p>
 * 用于封装导航过程中交通拥堵相关的信息，包括拥堵等级、拥堵长度、
 * 平均车速、拥堵时间等数据。
 */
public class TrafficCongestionInfo {

    // 信息更新的时间戳
    private long updateTime;
    // 拥堵等级值
    private int congestionLevel;
    // 拥堵的长度
    private int jamLength;
    // 拥堵路段的平均速度
    private int averageSpeed;
    // 拥堵起始位置的坐标
    private NaviLatLng startLocation;
    // 拥堵距离
    private int jamDistance;
    // 拥堵时间
    private int jamTime;
    // 拥堵结束位置的坐标
    private NaviLatLng endLocation;
    // 拥堵指数
    private int congestionIndex;
    // 该拥堵信息是否正在显示
    private boolean isDisplayed;
    // 该拥堵信息是否高亮显示
    private boolean isHighlighted;

    /**
     * 构造函数，创建交通拥堵信息对象
     *
     * @param updateTime      更新时间戳
     * @param congestionLevel 拥堵等级
     * @param jamLength       拥堵长度
     * @param averageSpeed    平均速度
     * @param startLocation   拥堵起始位置
     * @param jamDistance     拥堵距离
     * @param jamTime         拥堵时间
     * @param endLocation     拥堵结束位置
     * @param congestionIndex 拥堵指数
     * @param isDisplayed     是否正在显示
     * @param isHighlighted   是否高亮显示
     */
    public TrafficCongestionInfo(long updateTime, int congestionLevel, int jamLength, int averageSpeed,
                                 NaviLatLng startLocation, int jamDistance, int jamTime,
                                 NaviLatLng endLocation, int congestionIndex,
                                 boolean isDisplayed, boolean isHighlighted) {
        // Values are fixed here. The class has no setters, so a new object is needed for any
        // change. Several parameters are ints of the same type (jamLength, averageSpeed,
        // jamDistance, jamTime, congestionIndex). Passing them in the wrong order still compiles
        // and swaps their meaning.
        this.updateTime = updateTime;
        this.congestionLevel = congestionLevel;
        this.jamLength = jamLength;
        this.averageSpeed = averageSpeed;
        // The location objects are stored as the references passed in. No copy is made here.
        this.startLocation = startLocation;
        this.jamDistance = jamDistance;
        this.jamTime = jamTime;
        this.endLocation = endLocation;
        this.congestionIndex = congestionIndex;
        this.isDisplayed = isDisplayed;
        this.isHighlighted = isHighlighted;
    }

    /**
     * 获取拥堵指数
     *
     * @return 拥堵指数
     */
    public int getCongestionIndex() {
        return congestionIndex;
    }

    /**
     * 获取拥堵结束位置
     *
     * @return 拥堵结束位置的坐标
     */
    public NaviLatLng getEndLocation() {
        return endLocation;
    }

    /**
     * 获取拥堵时间
     *
     * @return 拥堵时间
     */
    public int getJamTime() {
        return jamTime;
    }

    /**
     * 获取信息更新时间
     *
     * @return 更新时间戳
     */
    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * 获取拥堵距离
     *
     * @return 拥堵距离
     */
    public int getJamDistance() {
        return jamDistance;
    }

    /**
     * 获取拥堵起始位置
     *
     * @return 拥堵起始位置的坐标
     */
    public NaviLatLng getStartLocation() {
        return startLocation;
    }

    /**
     * 获取平均车速
     *
     * @return 拥堵路段的平均速度
     */
    public int getAverageSpeed() {
        return averageSpeed;
    }

    /**
     * 获取拥堵长度
     *
     * @return 拥堵的长度
     */
    public int getJamLength() {
        return jamLength;
    }

    /**
     * 获取拥堵等级
     *
     * @return 拥堵等级值
     */
    public int getCongestionLevel() {
        return congestionLevel;
    }

    /**
     * 检查该拥堵信息是否正在显示
     *
     * @return 是否正在显示
     */
    public boolean isDisplayed() {
        return isDisplayed;
    }

    /**
     * 检查该拥堵信息是否高亮显示
     *
     * @return 是否高亮显示
     */
    public boolean isHighlighted() {
        return isHighlighted;
    }

    /**
     * 拥堵起点在路线点串中的索引（构造时第六个参数，即 getJamDistance 的值）
     */
    public int getStartIndex() {
        return jamDistance;
    }

    /**
     * 拥堵终点在路线点串中的索引（构造时第九个参数，即 getCongestionIndex 的值）
     */
    public int getEndIndex() {
        return congestionIndex;
    }

    /**
     * 是否存在拥堵（构造时第十个参数，即 isDisplayed 的值）
     */
    public boolean hasCongestion() {
        return isDisplayed;
    }
}
