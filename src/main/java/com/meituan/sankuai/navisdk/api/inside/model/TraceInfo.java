package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;

/**
 * 导航轨迹信息类
 * <p>
 * 用于封装导航过程中轨迹相关的信息，包括轨迹唯一标识符和场景信息。
 */
@Keep
public class TraceInfo {

    // 轨迹唯一标识符
    private String traceId;
    // 轨迹的场景信息
    public String occasionInfo;

    /**
     * 构造函数，创建导航轨迹信息对象
     *
     * @param traceId 轨迹唯一标识符
     */
    public TraceInfo(String traceId) {
        // The constructor only sets traceId. occasionInfo stays null until it is assigned.
        this.traceId = traceId;
    }

    /**
     * 获取轨迹场景信息
     *
     * @return 轨迹场景信息
     */
    public String getOccasionInfo() {
        return occasionInfo;
    }

    /**
     * 获取轨迹唯一标识符
     *
     * @return 轨迹唯一标识符
     */
    public String getTraceId() {
        return traceId;
    }

    /**
     * 设置轨迹场景信息
     *
     * @param occasionInfo 轨迹场景信息
     */
    public void setOccasionInfo(String occasionInfo) {
        // occasionInfo is also a public field, so it can be changed without this setter.
        this.occasionInfo = occasionInfo;
    }

    /**
     * 设置轨迹唯一标识符
     *
     * @param traceId 轨迹唯一标识符
     */
    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
