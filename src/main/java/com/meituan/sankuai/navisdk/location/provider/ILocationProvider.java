/*
 * Contract for a location source: lifecycle calls init, start, stop and destroy, plus its provider
 * type, coordinate system, a skip flag and the listener that receives fixes.
 */
package com.meituan.sankuai.navisdk.location.provider;

import com.meituan.sankuai.navisdk.location.CoordinateType;
import com.meituan.sankuai.navisdk.location.ILocationManager;
import com.meituan.sankuai.navisdk.location.LocationChangeListener;

/**
 * 定位提供者
 */
public interface ILocationProvider {
    // 初始化
    void init();

    // 开始定位
    void start();

    // 结束定位
    void stop();

    ILocationManager.LocationProviderType getType();

    CoordinateType getCoordinateType();

    boolean shouldSkipLocation();

    void setLocationListener(LocationChangeListener locationListener);

    void destroy();
}
