/*
 * Receiver for navigation progress: repeated route-info and location updates, mute switching, and
 * the single events of start, reroute, arrival, stop and exit. Every method is a void
 * notification.
 */
package com.meituan.sankuai.navisdk.shild;

import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;

public interface INaviData {
    /**
     * NaviInfo数据更新
     */
    void onNaviInfoUpdate(final NaviInfo naviInfo);

    /**
     * 当前定位数据更新
     * @param location 定位点
     */
    void onLocationUpdate(final NaviLocation location);

    /**
     * 是否静音
     */
    void setMuted(boolean muted);

    /**
     * 导航过程中重新规划路线
     */
    void onReroute();

    /**
     * 到达目的地
     */
    void onArrive();

    /**
     * 导航开始
     */
    void onNaviStart();

    /**
     * 导航结束
     */
    void onNaviStop();

    /**
     * 导航退出
     */
    void onNaviEnd();

}
