/*
 * Describes one location point with its coordinate, name, identifiers and sensor readings such as
 * speed, accuracy, time, altitude and bearing. The constructors turn null or empty text into empty
 * strings, and setPointName and setPoiId do the same. setPoiIdEncrypt and setPosFingerprint store
 * whatever they receive, and the numeric values are stored as given.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class NaviPoint {
    @Keep
    private NaviLatLng locPoint;
    @Keep
    private String pointName;
    @Keep
    private LocTypeInfo locTypeInfo;
    @Keep
    private String poiId;
    @Keep
    private String poiIdEncrypt;
    @Keep
    private double startAngle;
    @Keep
    private float speed;
    @Keep
    private float accuracy;
    @Keep
    private long time;
    @Keep
    private int fromType;
    @Keep
    private String posFingerprint;
    @Keep
    private double altitude;
    @Keep
    private float deviceBearing;

    /**
     * Builds a point with non-null placeholders: a new NaviLatLng and LocTypeInfo, empty strings,
     * -1 for startAngle, speed, altitude and deviceBearing, and 0 for accuracy, time and fromType.
     */
    public NaviPoint() {
        this.locPoint = new NaviLatLng();
        this.pointName = "";
        this.locTypeInfo = new LocTypeInfo();
        this.poiId = "";
        this.poiIdEncrypt = "";
        this.startAngle = -1;
        this.speed = -1;
        this.accuracy = 0;
        this.time = 0;
        this.fromType = 0;
        this.posFingerprint = "";
        this.altitude = -1;
        this.deviceBearing = -1;
    }

    /**
     * TextUtils.isEmpty is true for both null and a zero-length string, so either becomes ""; a
     * string of spaces is not empty and is kept.
     */
    public void setPoiId(String poiId) {
        if (TextUtils.isEmpty(poiId)) {
            this.poiId = "";
        } else {
            this.poiId = poiId;
        }
    }

    /**
     * Stores every argument in declaration order, and the four strings go through the same
     * null-or-empty check. Unlike the no-arg constructor, which creates fresh objects, this one
     * keeps locPoint and locTypeInfo even when they are null.
     */
    public NaviPoint(NaviLatLng locPoint, String pointName, LocTypeInfo locTypeInfo, String poiId, String poiIdEncrypt, double startAngle, float speed, float accuracy, long time, int fromType, String posFingerprint, double altitude, float deviceBearing) {
        this.locPoint = locPoint;
        if (TextUtils.isEmpty(pointName)) {
            pointName = "";
        }
        this.pointName = pointName;
        this.locTypeInfo = locTypeInfo;
        if (TextUtils.isEmpty(poiId)) {
            poiId = "";
        }
        this.poiId = poiId;
        if (TextUtils.isEmpty(poiIdEncrypt)) {
            poiIdEncrypt = "";
        }
        this.poiIdEncrypt = poiIdEncrypt;
        this.startAngle = startAngle;
        this.speed = speed;
        this.accuracy = accuracy;
        this.time = time;
        this.fromType = fromType;
        if (TextUtils.isEmpty(posFingerprint)) {
            posFingerprint = "";
        }
        this.posFingerprint = posFingerprint;
        this.altitude = altitude;
        this.deviceBearing = deviceBearing;
    }

    public float getAccuracy() {
        return this.accuracy;
    }

    public double getAltitude() {
        return this.altitude;
    }

    public float getDeviceBearing() {
        return this.deviceBearing;
    }

    public int getFromType() {
        return this.fromType;
    }

    public NaviLatLng getLocPoint() {
        return this.locPoint;
    }

    public LocTypeInfo getLocTypeInfo() {
        return this.locTypeInfo;
    }

    public String getPoiId() {
        return this.poiId;
    }

    public String getPoiIdEncrypt() {
        return this.poiIdEncrypt;
    }

    public String getPointName() {
        return this.pointName;
    }

    public String getPosFingerprint() {
        return this.posFingerprint;
    }

    public float getSpeed() {
        return this.speed;
    }

    public double getStartAngle() {
        return this.startAngle;
    }

    public long getTime() {
        return this.time;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setDeviceBearing(float deviceBearing) {
        this.deviceBearing = deviceBearing;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    /**
     * Accepts null; no placeholder NaviLatLng is created here.
     */
    public void setLocPoint(NaviLatLng locPoint) {
        this.locPoint = locPoint;
    }

    public void setLocTypeInfo(LocTypeInfo locTypeInfo) {
        this.locTypeInfo = locTypeInfo;
    }

    /**
     * Stores the argument as given, so a null here reaches getPoiIdEncrypt as null rather than "".
     */
    public void setPoiIdEncrypt(String poiIdEncrypt) {
        this.poiIdEncrypt = poiIdEncrypt;
    }

    public void setPointName(String pointName) {
        if (TextUtils.isEmpty(pointName)) {
            pointName = "";
        }
        this.pointName = pointName;
    }

    /**
     * Works like setPoiIdEncrypt, with no empty-string substitution.
     */
    public void setPosFingerprint(String posFingerprint) {
        this.posFingerprint = posFingerprint;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setStartAngle(double startAngle) {
        this.startAngle = startAngle;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
