/*
 * Declares the navigation engine contract: configuration and lifecycle, raw sensor and position
 * input, route calculation and selection, guidance control, voice broadcast settings and version
 * queries. Setup goes through init with a Context, a NaviConfig and two observers, and destroy
 * ends the engine. Each capitalized Set... method whose name stem matches a LocateEngineJni native
 * takes the same parameter types in the same order. The exceptions are SetAccelerometerData,
 * SetGyroData and SetMagnetometerData, which add a trailing int. Parameter names differ between
 * the two types, so match arguments by position. Other listeners are attached separately: location
 * observers through an add/remove pair, and the rest through single setters.
 */
package com.meituan.sankuai.map.navi.naviengine;

import android.content.Context;

import com.meituan.sankuai.map.navi.naviengine.dynamic.DynamicBundle;
import com.meituan.sankuai.map.navi.naviengine.dynamic.NaviDynamicObserver;
import com.meituan.sankuai.map.navi.naviengine.model.BikeInfo;
import com.meituan.sankuai.map.navi.naviengine.model.CarInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviPath;
import com.meituan.sankuai.map.navi.naviengine.model.NaviPoint;
import com.meituan.sankuai.map.navi.naviengine.model.NaviRouteOptions;
import com.meituan.sankuai.map.navi.naviengine.model.NaviVersionInfos;
import com.meituan.sankuai.map.navi.naviengine.model.NetworkResult;
import com.meituan.sankuai.map.navi.naviengine.model.PathInfo;
import com.meituan.sankuai.map.navi.naviengine.model.PathTrafficInfo;
import com.meituan.sankuai.map.navi.naviengine.model.SoundInfo;
import com.meituan.sankuai.map.navi.naviengine.model.TraceInfo;
import com.meituan.sankuai.map.navi.naviengine.playback.NaviPlaybackObserver;

import java.util.Map;

public interface NaviEngine {
    // 配置和环境相关方法
    void setNaviConfig(NaviConfig config);
    /**
     * Returns the config type that both setNaviConfig and init take.
     */
    NaviConfig getNaviConfig();
    String getNaviSessionId();
    /**
     * Takes two callbacks: naviObserver, and a NaviLocationObserver that reports
     * onNaviStateChanged and onMessage. The result is a boolean.
     */
    boolean init(
            Context context,
            NaviConfig config,
            NaviObserver naviObserver,
            NaviLocationObserver locationObserver
    );
    void destroy();
    boolean isHasNaviError();
    void setEngineMode(int engineMode);
    int getEngineMode();
    void setPvaLocationObserver(PvaLocationObserver observer);
    void SetAccelerometerData(
            float svFuncEvalCount,
            float svTrustAzimuthError,
            float svReserved,
            float gvFuncEvalCount,
            float gvTrustAzimuthError,
            float gvReserved,
            int noBiasSourceType,
            int noBiasTrustAzimuthError,
            long localTimestamp,
            long nmeaTimestamp,
            int safetyServiceSwitch
    );

    void SetGyroData(
            float ATrustAlt,
            float ABootSeconds,
            float mAltDelay,
            float rmsdvReserved,
            float bootSecGyro,
            float gSensorMatrix,
            int gravityRate,
            int gyroCallbackInterval,
            long rotationVectorInterval,
            long gyroStdErr,
            int safetyServiceSwitch
    );

    void SetMagnetometerData(
            float altAccelNoise,
            float ACorrectRawBytes,
            float pAABE,
            float svReserved,
            float gvReserved,
            float RBTACG,
            int gvGenCount,
            int gvGenIndex,
            long timeStamp,
            long locateDataType,
            int safetyServiceSwitch
    );

    // 定位相关方法
    void setNetworkCallback(int requestType, int requestId, byte[] data, TraceInfo traceInfo);
    /**
     * Unlike setNetworkCallback, this takes an explicit length and a byte[] trace id, and it
     * returns a boolean; both methods carry a TraceInfo.
     */
    boolean setNetworkCallbackForPlayback(byte[] data, int length, byte[] traceId, TraceInfo traceInfo);
    boolean isNativeDestroy();
    /**
     * Takes an int mode; stopLocationEngine is its counterpart and takes no argument.
     */
    void startLocationEngine(int locationEngineMode);
    void stopLocationEngine();
    void SetPosData(
            int position,
            boolean posSelector,
            double latitude,
            double longitude,
            float altitude,
            float speed,
            double pitch,
            int trustAzimuth,
            long trustAltitude,
            float azimuth,
            float accelStdErr,
            float trustAltitudeInterval,
            float speedAccError,
            int remainingTime,
            long timeStamp,
            long locateDataType,
            int fixType,
            boolean odometer,
            boolean isReliablePointFlag,
            int locationHistory
    );
    void SetNmeaData(String rawData, long operateTrace, long timeStamp);
    void SetCloudSwitch(String cloudSwitchConfig);
    void SetRotationData(float[] gyrSampleInterval, long mvErrorSN, long dataType);
    void SetBarometerData(float barAltitude, long safetyServiceSwitch, long dataSource);
    void SetGravityData(float gvAngleAccel, float gvQuatSpecTime, float rotationTimestamp, long altBarsSeconds, long deviceReserved);
    void SetNetworkStateAndFilePath(String filePath, boolean isError);
    void SetLightData(float lightTimestamp, long lightSensor, long resourcePackageVersion);
    void SetGPGSVData(
            int satelliteNumber,
            float[] satelliteId,
            float[] cn0dBHz,
            float[] elevationDegrees,
            int[] prOutliers,
            float[] carrierFreqHz,
            int[] cycleSlipCount,
            boolean[] constellatOption,
            long pseudoranges,
            long carrierPhase
    );
    void SetThermoData(float altBarAzimuth, long altBarSensor, long dataType);
    void SetEulerAngleData(
            float azimuthAngleBandwidth,
            float azimuthNoiseStdDev,
            float muVelNoiseStdDev,
            int gyroDataIndex,
            int diBaseReserved,
            long pThreshold,
            long accelReserved
    );
    void SetStepDetectorData(int stepPathId, long pathIdColor, long extraToBeUsed);
    void SetPosModePath(int engineUuid, String multiPathVersion);
    void SetProximityData(float userStoreKey, long queryKey, long resultTotalItem);
    /**
     * Paired with stopNaviSafetyService, declared further down.
     */
    void startNaviSafetyService();

    // 导航相关方法
    boolean setWaypointRemovedStrategy(int strategy);
    /**
     * The setter returns a boolean, while this getter returns the int strategy.
     */
    int getWaypointRemovedStrategy();
    void refreshTbtInfo();
    int refreshRoute();
    /**
     * startNavi, pauseNavi, resumeNavi and stopNavi form the guidance controls, and startNavi
     * alone takes an int type; getNaviType returns an int.
     */
    void startNavi(int naviType);
    void stopNavi();
    void resumeNavi();
    void stopWhenNotNavi();
    void pauseNavi();
    /**
     * Paired with removeLocationObserver; each LocationObserver also exposes getObserverType.
     */
    void addLocationObserver(LocationObserver observer);
    void removeLocationObserver(LocationObserver observer);
    PathTrafficInfo getTrafficInfo(long routeId);

    /**
     * There are two recalculation entry points, one taking an int preference and one taking a
     * String route id; both return int.
     */
    int reCalcRouteWithPrefer(int preferType);
    int reCalcRouteWithRouteId(String routeId);

    NaviVersionInfos getNaviVersionInfos();

    // 车型信息相关方法
    void setCarInfo(CarInfo carInfo);
    void setBikeInfo(BikeInfo bikeInfo);

    // 语音播报设置方法
    void setBroadcastMode(int broadcastMode);
    /**
     * Read counterpart of setBroadcastMode; both use a plain int.
     */
    int getBroadcastMode();
    void setHornConfig(String configKey, boolean isEnabled, String configValue);
    void setYawEnable(boolean yawEnable);
    void setMultiPathsNaviMode(boolean isEnable);
    boolean isMultiPathsNaviMode();
    boolean playNaviManual();



    void setRoadNetRequestEnable(boolean isEnable);
    void playCustomTTS(SoundInfo soundInfo);
    /**
     * String route ids (selectRouteID, getSelectedRouteID, getStartNaviRouteIds,
     * changeNaviPathToMainPath) sit alongside the deprecated long path ids of selectPathID and
     * getSelectedPathID.
     */
    void selectRouteID(String routeID);
    String[] getStartNaviRouteIds();
    NaviPath[] getNaviPath();

    void setAppInfo(Map<String, Object> params);

    void setPlaybackObserver(NaviPlaybackObserver observer);

    void setExtraRequestInfo(Map<String, String> extraInfo);

    void setSDKTtsFree(boolean isFree);

    void onLowMemory();

    void updateDynamicBundle(DynamicBundle dynamicBundle);


    int getNaviType();
    String getSelectedRouteID();
    void updateEtaTraffic();


    void switchParallelRoad(int sideType);



    // 获取数据服务器版本、dr导航Engine版本
    @Deprecated
    String getVersion();
    @Deprecated
    String getNaviEngineVersion();
    @Deprecated
    int getDataServerVersion();
    @Deprecated
    String getEngineId();


    // 测试jni crash
    void testJniCrash();


    void setDynamicObserver(NaviDynamicObserver observer);

    long[] getLaneInOutLinkId();

    @Deprecated
    NaviInfo getNaviInfo();

    int getNaviServerVersion();

    /**
     * There are three route calculations: this one with explicit from and to points,
     * calculateRoute with an int routeType and an array of start points, and calculateRoute with
     * one start point, waypoints and an int mode. Each returns int.
     */
    int calculateRouteByClone(NaviPoint actualFrom, NaviPoint actualTo, NaviPoint[] viaPoints, NaviRouteOptions naviRouteOptions);

    int calculateRoute(int routeType, NaviPoint[] fromPoints, NaviPoint to, NaviPoint[] viaPoints, NaviRouteOptions naviRouteOptions);

    @Deprecated
    long getSelectedPathID();

    @Deprecated
    void selectPathID(long pathId);

    void stopNaviSafetyService();

    /**
     * 切换导航主路线
     */
    void changeNaviPathToMainPath(String routeId);

    int calculateRoute(NaviPoint from, NaviPoint[] waypoints, int mode);

    /**
     * 设置算路结果数据
     *
     * @param routeData 算路结果
     */
    int setRouteData(PathInfo routeData, NetworkResult netInfo);

    int getPathStrategy();

    int getDayNightMode();
}
