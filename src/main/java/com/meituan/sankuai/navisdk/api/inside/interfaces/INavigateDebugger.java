/*
 * Debug control surface for navigation. It selects location providers, runs simulation with a
 * delay and speed factor, records logs, toggles debug and log output, manages debugger listeners,
 * and logs locations, points and messages. Several logging methods take the same parameters as the
 * matching INavigateDebuggerListener callbacks.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

import android.view.View;

import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.location.ILocationManager;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;

import java.util.List;

public interface INavigateDebugger {

    void setLocationProvider(ILocationManager.LocationProviderType type);

    /**
     * Takes a list plus a force flag, unlike setLocationProvider, which takes a single type.
     */
    void setLocationProviders(List<ILocationManager.LocationProviderType> types, boolean force);

    /**
     * 获取当前的位置
     */
    LatLng getCurrentLatLng();

    List<ILocationManager.LocationProviderType> getLocationProviders();

    boolean isRunning();

    void setSimulationEnabled(boolean enabled);

    void setSimulationDelay(long delay);

    float getSpeedFactor();

    void setSpeedFactor(float speedFactor);

    /**
     * The speed factor can be read per route mode as well as globally through getSpeedFactor.
     */
    float getSpeedFactorForMode(NaviRouteMode naviRouteMode);

    void setRecording(boolean recording);

    boolean isRecording();

    String getLogFilePath();

    void setDebugEnabled(boolean enabled);

    void setDebugPath(String debugPath);

    String getDebugPath();

    /**
     * 查询日志输出启用状态
     */
    boolean isTagEnabled(String tag);

    /**
     * 清除调试状态
     */
    void clearDebugState();

    void setLogEnabled(boolean isLogEnabled);

    void attachView(View view);

    void setUuid(String uuid);

    void setTimeOffset(long timeOffset);

    INavigateDebuggerListener getListener();

    void addListener(INavigateDebuggerListener listener);

    void removeListener(INavigateDebuggerListener listener);

    LatLng getTargetLatLng();

    void testJniCrash();

    void logPoints(NaviPoint[] naviPoints, Object type);

    void stopDebug();

    void logDebugMessage(String tag, String message);

    void logLocation(INavigateDebuggerListener.LocType type, int color, LatLng location, boolean isDr);

    /**
     * Returns a boxed Boolean, so it can be null, unlike the primitive isDebug.
     */
    Boolean getDebugFlag();

    boolean hasReached(long l);

    String getUUID();

    String getDebugInfo();

    /**
     * Takes the same argument as the listener's buildDebugPolyline, which returns null in
     * DefaultNavigateDebuggerListener.
     */
    Polyline buildPolyline(List<LatLng> shapes);

    public boolean isDebug();

}
