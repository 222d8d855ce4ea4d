package com.meituan.sankuai.map.navi.naviengine;

/**
 * 导航定位回调接口
 */
public interface NaviLocationObserver {
    /**
     * 导航状态回调
     */
    void onNaviStateChanged(boolean success);

    /**
     * 日志回调信息
     */
    void onMessage(String message);

}
