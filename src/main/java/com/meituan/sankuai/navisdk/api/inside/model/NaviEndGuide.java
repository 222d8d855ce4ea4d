/*
 * Holds three independent display strings for the arrival banner. Each one starts as null and is
 * set only through its own setter. No method here combines or checks them, so a caller must handle
 * any of them still being null.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;

/**
 * 到达目的地时，到达引导界面上方到达信息栏需要的信息
 */
@Keep
public class NaviEndGuide {

    // 目的地
    private String endTitleText;
    // 目的地详细名称
    private String endArriveInfo;
    // 详细楼层
    private String endFloorInfo;

    public String getEndArriveInfo() {
        return endArriveInfo;
    }

    public String getEndFloorInfo() {
        return endFloorInfo;
    }

    public String getEndTitleText() {
        return endTitleText;
    }

    public void setEndArriveInfo(String endArriveInfo) {
        this.endArriveInfo = endArriveInfo;
    }

    public void setEndFloorInfo(String endFloorInfo) {
        this.endFloorInfo = endFloorInfo;
    }

    public void setEndTitleText(String endTitleText) {
        this.endTitleText = endTitleText;
    }
}
