/*
 * Collects one location sample: a NaviLatLng position, speed, accuracy, two bearings, altitude, a
 * timestamp, quality and type codes, match flags, state codes and an Euler value. There are three
 * constructors. The no-argument one fills sentinel defaults, the long one sets every field, and
 * the shorter one omits locationType and isMock and forces them to 0 and false. A nested
 * LocTypeInfo has its own isMock flag, separate from the one here, and no code in this class keeps
 * the two in step.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class LocationInfo {
    /**
     * The default constructor makes this non-null, but the other constructors and setNaviLatLng
     * store whatever they are given, including null.
     */
    @Keep
    NaviLatLng naviLatLng;

    /**
     * Defaults to -1 rather than 0, so an unset speed differs from a measured 0.
     */
    @Keep
    float speed;

    @Keep
    float accuracy;

    /**
     * Like deviceBearing and altitude, this defaults to -1 so an unset value can be told apart
     * from a real 0.
     */
    @Keep
    float bearing;

    @Keep
    float deviceBearing;

    @Keep
    double altitude;

    /**
     * In the default constructor this is System.currentTimeMillis() (epoch milliseconds), so a
     * default instance carries its creation time rather than 0. The other constructors take the
     * time from the caller.
     */
    @Keep
    long time;

    @Keep
    int gpsQuality;

    @Keep
    LocTypeInfo locTypeInfo;

    /**
     * Kept apart from locTypeInfo's locType; the shorter constructor always sets this one to 0.
     */
    @Keep
    int locationType;

    @Keep
    boolean isMock;

    @Keep
    boolean isMatchRoute;

    /* 标记点是否能匹配道路 */
    @Keep
    boolean isMatchRoad;

    @Keep
    int userActivityState;

    /**
     * The default constructor never assigns signDirectType, userSensorStabilityState or euler, so
     * they stay 0, 0 and null there.
     */
    @Keep
    int signDirectType;

    /**
     * Has a getter but no setter, so after construction it changes only through package access;
     * euler is the same.
     */
    @Keep
    int userSensorStabilityState;

    @Keep
    Euler euler;

    /**
     * Each default instance gets its own new NaviLatLng and LocTypeInfo, so changing one
     * instance's nested objects never touches another's.
     */
    public LocationInfo() {
        naviLatLng = new NaviLatLng();
        speed = -1;
        accuracy = 0;
        bearing = -1;
        deviceBearing = -1;
        altitude = -1;
        time = System.currentTimeMillis();
        gpsQuality = 0;
        locTypeInfo = new LocTypeInfo();
        locationType = 0;
        isMock = false;
        isMatchRoute = false;
        isMatchRoad = false;
        userActivityState = 0;
    }

    /**
     * Copies every argument with no checks. The parameter order differs from the field order:
     * signDirectType follows deviceBearing, and gpsQuality follows locTypeInfo. Positional
     * arguments must follow this list.
     */
    public LocationInfo(NaviLatLng naviLatLng, float speed, float accuracy, float bearing, float deviceBearing, int signDirectType,
                        double altitude, long time, LocTypeInfo locTypeInfo, int gpsQuality, int locationType, boolean isMock, boolean isMatchRoute,
                        boolean isMatchRoad, int userActivityState, int userSensorStabilityState, Euler euler){
        this.naviLatLng = naviLatLng;
        this.speed = speed;
        this.accuracy = accuracy;
        this.bearing = bearing;
        this.deviceBearing = deviceBearing;
        this.signDirectType = signDirectType;
        this.altitude = altitude;
        this.time = time;
        this.locTypeInfo = locTypeInfo;
        this.gpsQuality = gpsQuality;
        this.locationType = locationType;
        this.isMock = isMock;
        this.isMatchRoute = isMatchRoute;
        this.isMatchRoad = isMatchRoad;
        this.userActivityState = userActivityState;
        this.userSensorStabilityState = userSensorStabilityState;
        this.euler = euler;
    }

    /**
     * Takes 15 arguments against the full constructor's 17; Java picks the overload by count. It
     * pins locationType to 0 and isMock to false, so a caller needing other values must use the
     * 17-argument form or the setters.
     */
    public LocationInfo(NaviLatLng naviLatLng, float speed, float accuracy, float bearing, float deviceBearing, int signDirectType, double altitude,
                        long time, LocTypeInfo locTypeInfo, int gpsQuality, boolean isMatchRoute, boolean isMatchRoad, int userActivityState,
                        int userSensorStabilityState, Euler euler){
        this.naviLatLng = naviLatLng;
        this.speed = speed;
        this.accuracy = accuracy;
        this.bearing = bearing;
        this.deviceBearing = deviceBearing;
        this.signDirectType = signDirectType;
        this.altitude = altitude;
        this.time = time;
        this.locTypeInfo = locTypeInfo;
        this.gpsQuality = gpsQuality;
        this.locationType = 0;
        this.isMock = false;
        this.isMatchRoute = isMatchRoute;
        this.isMatchRoad = isMatchRoad;
        this.userActivityState = userActivityState;
        this.userSensorStabilityState = userSensorStabilityState;
        this.euler = euler;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getBearing() {
        return bearing;
    }

    public float getDeviceBearing() {
        return deviceBearing;
    }

    public Euler getEuler() {
        return euler;
    }

    public int getGpsQuality() {
        return gpsQuality;
    }

    /**
     * Returns only this object's flag, not the one inside locTypeInfo.
     */
    public boolean getIsMock() {
        return isMock;
    }

    public LocTypeInfo getLocTypeInfo() {
        return locTypeInfo;
    }

    public int getLocationType() {
        return locationType;
    }

    public NaviLatLng getNaviLatLng() {
        return naviLatLng;
    }

    public int getSignDirectType() {
        return signDirectType;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public int getUserActivityState() {
        return userActivityState;
    }

    public int getUserSensorStabilityState() {
        return userSensorStabilityState;
    }

    public boolean isMatchRoad() {
        return isMatchRoad;
    }

    public boolean isMatchRoute() {
        return isMatchRoute;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setDeviceBearing(float deviceBearing) {
        this.deviceBearing = deviceBearing;
    }

    public void setGpsQuality(int gpsQuality) {
        this.gpsQuality = gpsQuality;
    }

    public void setIsMock(boolean isMock) {
        this.isMock = isMock;
    }

    public void setLocTypeInfo(LocTypeInfo locTypeInfo) {
        this.locTypeInfo = locTypeInfo;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public void setMatchRoad(boolean matchRoad) {
        isMatchRoad = matchRoad;
    }

    public void setMatchRoute(boolean matchRoute) {
        isMatchRoute = matchRoute;
    }

    public void setNaviLatLng(NaviLatLng naviLatLng) {
        this.naviLatLng = naviLatLng;
    }

    public void setSignDirectType(int signDirectType) {
        this.signDirectType = signDirectType;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserActivityState(int userActivityState) {
        this.userActivityState = userActivityState;
    }
}
