package com.meituan.sankuai.navisdk.api.inside.model;

import com.meituan.sankuai.map.navi.naviengine.model.EntranceAndExitInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviLatLng;

/**
 * 矢量路口信息类
 * <p>
 * 用于封装导航过程中路口的详细信息，包括路口位置、剩余距离、剩余时间、
 * 引导图像URL等数据。
 */
public class NaviVectorCrossInfo {

    /**
     * 非路口状态
     */
    public static final int CROSS_TYPE_NONE = 0;

    /**
     * 路口入口状态
     */
    public static final int CROSS_TYPE_ENTRANCE = 1;

    /**
     * 路口出口状态
     */
    public static final int CROSS_TYPE_EXIT = 2;

    // 路口位置坐标
    private NaviLatLng location;
    // 时间戳
    private long timestamp;
    // 出入口信息对象
    private EntranceAndExitInfo entranceExitInfo;
    // 路口标识文本
    private String signText;
    // 路口引导图像的URL地址
    private String imageUrl;
    // 引导信息索引
    private int guideIndex;
    // 距离路口的剩余时间
    private int remainTime;
    // 距离路口的剩余距离
    private float remainDistance;
    // 路口状态
    private int status = CROSS_TYPE_NONE;

    /**
     * 获取路口位置坐标
     *
     * @return 路口的经纬度坐标
     */
    public NaviLatLng getLocation() {
        // Null until setLocation is called. Callers must check before reading coordinates.
        return location;
    }

    /**
     * 获取时间戳
     *
     * @return 时间戳
     */
    public long getTimestamp() {
        // 0 until set, so a zero timestamp means no update has been recorded on this object.
        return timestamp;
    }

    /**
     * 获取出入口信息
     *
     * @return 出入口信息对象
     */
    public EntranceAndExitInfo getEntranceExitInfo() {
        return entranceExitInfo;
    }

    /**
     * 获取路口标识文本
     *
     * @return 路口标识文本
     */
    public String getSignText() {
        return signText;
    }

    /**
     * 获取路口引导图像URL
     *
     * @return 引导图像的URL地址
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * 获取引导信息索引
     *
     * @return 引导信息索引
     */
    public int getGuideIndex() {
        // An unset object also returns 0, so it cannot be told apart from a real guide index of 0.
        return guideIndex;
    }

    /**
     * 获取剩余时间
     *
     * @return 距离路口的剩余时间
     */
    public int getRemainTime() {
        return remainTime;
    }

    /**
     * 获取剩余距离
     *
     * @return 距离路口的剩余距离
     */
    public float getRemainDistance() {
        // This value is a float while remainTime is an int. Neither setter checks for negative
        // input.
        return remainDistance;
    }

    /**
     * 获取路口状态
     *
     * @return 路口状态
     */
    public int getStatus() {
        // Starts at CROSS_TYPE_NONE, which is 0 and also the Java default, so a new object reads
        // as not at a crossing.
        return status;
    }

    /**
     * 设置路口位置坐标
     *
     * @param location 路口的经纬度坐标
     */
    public void setLocation(NaviLatLng location) {
        this.location = location;
    }

    /**
     * 设置时间戳
     *
     * @param timestamp 时间戳
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 设置出入口信息
     *
     * @param entranceExitInfo 出入口信息对象
     */
    public void setEntranceExitInfo(EntranceAndExitInfo entranceExitInfo) {
        this.entranceExitInfo = entranceExitInfo;
    }

    /**
     * 设置路口标识文本
     *
     * @param signText 路口标识文本
     */
    public void setSignText(String signText) {
        this.signText = signText;
    }

    /**
     * 设置路口引导图像URL
     *
     * @param imageUrl 引导图像的URL地址
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * 设置引导信息索引
     *
     * @param guideIndex 引导信息索引
     */
    public void setGuideIndex(int guideIndex) {
        this.guideIndex = guideIndex;
    }

    /**
     * 设置剩余时间
     *
     * @param remainTime 距离路口的剩余时间
     */
    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    /**
     * 设置剩余距离
     *
     * @param remainDistance 距离路口的剩余距离
     */
    public void setRemainDistance(float remainDistance) {
        this.remainDistance = remainDistance;
    }

    /**
     * 设置路口状态
     *
     * @param status 路口状态
     */
    public void setStatus(int status) {
        // Stored unchecked. Values other than CROSS_TYPE_NONE, CROSS_TYPE_ENTRANCE and
        // CROSS_TYPE_EXIT are kept as given.
        this.status = status;
    }
}
