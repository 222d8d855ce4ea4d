/*
 * Declares the contract for a turn-by-turn navigation engine wrapper, with no behaviour of its
 * own. The methods cover the engine's lifecycle (init, stopNavigation, stopWhenNotNavi, destroy),
 * feeding it route and trace data, pushing location updates, and requesting route calculations.
 * They also cover guidance and broadcast settings, the keep-alive service, and read-only queries
 * for versions, ids and modes. Several route-related methods return an int whose meaning is left
 * to the implementation.
 */
package com.meituan.sankuai.navisdk.tbt.interfaces;

import android.location.Location;

import androidx.annotation.NonNull;

import com.meituan.sankuai.map.navi.naviengine.NaviEngine;
import com.meituan.sankuai.map.navi.naviengine.model.CarInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviPath;
import com.meituan.sankuai.map.navi.naviengine.model.NaviPoint;
import com.meituan.sankuai.map.navi.naviengine.model.NetworkResult;
import com.meituan.sankuai.map.navi.naviengine.model.PathInfo;
import com.meituan.sankuai.map.navi.naviengine.model.PathTrafficInfo;
import com.meituan.sankuai.map.navi.naviengine.model.SoundInfo;
import com.meituan.sankuai.navisdk.api.inside.model.BikeInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteOptions;
import com.meituan.sankuai.navisdk.api.inside.model.TraceInfo;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;

import java.util.Map;

public interface INaviTbt {
    boolean init();// 初始化

    void setTimeOffset(long timeOffset); // 设置时间偏移

    void setRoadNetRequestEnable(boolean enable);//允许导航引擎自身进行路网访问

    /**
     * Each call carries a status and a progress value along with one byte segment and its
     * TraceInfo.
     */
    void updateTraceData(int status, int progress, byte[] segment, TraceInfo traceInfo); //主动分段返回数据

    void updateLocation(Location location);//定位变化

    /**
     * The segment length is passed separately as segmentSize, and the md5 is a raw byte array, not
     * a string.
     */
    boolean verifyTraceData(byte[] segment, int segmentSize, byte[] md5, TraceInfo traceInfo); //md5验证

    void selectRouteId(String selectedRouteId); // 选定导航用的路线id

    void refreshTbtInfo();// 刷新tbt

    /**
     * Takes a PathInfo and the NetworkResult it came with, and reports back through an int.
     */
    int setRouteData(PathInfo pathInfo, NetworkResult networkResult); // 设置路线信息

    void stopNavigation(); //停止导航

    void stopWhenNotNavi(); // 退出引擎过程路线规划时停止ne

    void destroy();

    int calculateRoute(@NonNull NaviPoint startPoint, NaviPoint[] waypoints, int options); // 请求沿途重算路径

    /**
     * Unlike calculateRoute, this takes origin and destination separately, both non-null, and a
     * NaviRouteOptions object instead of an int option value.
     */
    int calculateRouteWithOptions(@NonNull NaviPoint origin, @NonNull NaviPoint dest, NaviPoint[] waypoints, final NaviRouteOptions routeOptions);

    /**
     * Extends calculateRouteWithOptions with a naviType and an array of origins in place of a
     * single origin.
     */
    int calculateRouteWithPassPoints(int naviType, NaviPoint[] origins, @NonNull NaviPoint dest,
                                     NaviPoint[] waypoints, final NaviRouteOptions routeOptions);

    int getRouteIndexById(String mRouteId);// 根据RouteId获取路径index

    void switchParallelRoad(int directionId); // 切换辅路方向

    PathTrafficInfo getTrafficInfo(long priority); // 获取路线交通信息

    void startNaviSafetyService();// 开启导航保活机制：服务&playIcon

    void stopNaviSafetyService();// 关闭导航保活机制

    void setRouteMode(final NaviRouteMode options); // 设置导航播放信息mode

    void playCustomTTS(SoundInfo soundInfo);// 定制的TTS

    int getNaviServerVersion();// 获取寻路服

    int getDataServerVersion();// 获取数据服

    String getNaviSessionId();// 获取导航SessionId

    String getNaviEngineVersion();// 获取导航引擎版本号

    String getVersion();// 获取版本号

    boolean playNaviManual();// 手动播放导航

    void setAppInfo(Map<String, Object> appInfo);// 设置应用信息

    /**
     * Exposes the underlying NaviEngine, so callers can bypass this interface.
     */
    NaviEngine getNaviEngine();// 获取NaviEngine

    long getRouteTimestamp();// 获取路径时间戳

    String getSelectedRouteId();// 获取选定导航用的路线id

    String getEngineId();// 获取引擎id

    /**
     * Takes a route id, in the same form as selectRouteId and getSelectedRouteId use.
     */
    void changeNaviPathToMainPath(String naviPathRouteId);

    // 存储额外的任意信息
    void setExtraRequestInfo(Map<String, String> extraRequestInfos);

    // 设置广播模式
    void setBroadcastMode(int broadcastMode);

    void setMultiPathsNaviMode(boolean isNaviMultiRoute);

    void setYawEnable(boolean yawEnable);//使能偏航发布和计算

    void setHornConfig(String configName, boolean configOn, String extraInfo);//鸣笛的部分广播

    String[] getStartNaviRouteIds();//获取本次导航在客户端所有的路径ID(包含主路径和所有的备路径)

    NaviPath[] getNaviPath();//获取导航路径结构体

    int getBroadcastMode();// 获取导航当前广播模式

    int getNaviType();// 获取导航方式，车机版/手机导航

    int getDayNight();// 获取昼夜模式

    void testJniCrash();

    // 设置途经点删除的提示
    int getWaypointRemovedStrategy();
    /**
     * Setter half of the strategy pair read by getWaypointRemovedStrategy, and it reports its
     * outcome as a boolean.
     */
    boolean setWaypointRemovedStrategy(int strategy);

    //设置导航推测车机信息态
    void setCarInfo(CarInfo carInfo);

    void setAutoZoomEnable(boolean enable);

    // 设置自行车导航相关参数
    void setBikeInfo(BikeInfo bikeInfo);

    // 开始导航，naviType 为导航方式
    void startNavi(int naviType);

    // 获取路径计算策略
    int getPathStrategy();

    //暂停\开启广播
    void setBackgroundNavi(boolean isBackground);

    //根据偏好重新算路
    int reCalcRouteWithPrefer(int preferParam);


    /**
     * Takes no arguments and returns an int, like the other route-requesting methods.
     */
    int refreshRoute();
}
