/*
 * Extends NaviPoint with fix details (time, speed, accuracy, altitude, device bearing and loc
 * type) and a source code from the FROM_ constants. It converts to and from ApiClass.NaviRouteNode
 * field by field, and it parcels its extra fields after the NaviPoint ones, so the Parcel
 * constructor must read them back in the same order. Equality is inherited, so none of the extra
 * fields affect equals or hashCode.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.meituan.sankuai.map.navi.naviengine.model.NaviLatLng;
import com.meituan.sankuai.navisdk.shadow.api.ApiClass;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class NaviRouteNode extends NaviPoint implements Parcelable {
    //非法来源
    public static final int FROM_UNKNOWN = 0;
    //从定位点来
    public static final int FROM_MY_POSITION = 1;
    //从poi结果列表来
    public static final int FROM_POI = 2;
    //从地图选点来
    public static final int FROM_MAP_SELECT_POINT = 3;
    //从单点
    public static final int FROM_SINGLE_POINT = 4;
    //从地址
    public static final int FROM_ADDRESS = 5;

    /**
     * Rebuilds a NaviRouteNode rather than a plain NaviPoint, through the Parcel constructor
     * below.
     */
    public static final Creator<NaviRouteNode> CREATOR = new Creator<NaviRouteNode>() {
        public NaviRouteNode createFromParcel(Parcel parcel) {
            return new NaviRouteNode(parcel);
        }

        public NaviRouteNode[] newArray(int size) {
            return new NaviRouteNode[size];
        }
    };
    private long mTime;
    /**
     * The defaults, -1 for speed, altitude and device bearing, 0 for accuracy and FROM_UNKNOWN for
     * the source, hold until a setter, the API constructor or a Parcel overwrites them.
     */
    private float mSpeed = -1f;
    private float mAccuracy = 0;
    private int mFrom = 0;
    private double mAltitude = -1d;
    private float deviceBearing = -1f;
    private NaviLocTypeInfo mLocTypeInfo;

    public NaviRouteNode(double latitude, double longitude) {
        super(latitude, longitude);
    }

    public NaviRouteNode(double latitude, double longitude, String name) {
        super(latitude, longitude, name);
    }

    public NaviRouteNode(@NonNull NaviLatLng naviLatLng) {
        super(naviLatLng);
    }

    /**
     * The coordinate goes through the plain two-argument super constructor, and the API loc type
     * is wrapped in a fresh NaviLocTypeInfo, so a node built here always has loc type info.
     */
    public NaviRouteNode(ApiClass.NaviRouteNode routeNode) {
        super(routeNode.mTbtLatLng.latitude, routeNode.mTbtLatLng.longitude);
        mPointId = routeNode.mPointId;
        mEncryptedPointId = routeNode.mEncryptedPointId;
        mPointName = routeNode.mPointName;
        mAltitude = routeNode.mAltitude;
        mDirection = (float) routeNode.mDirection;
        deviceBearing = (float) routeNode.deviceBearing;
        mTime = routeNode.mTime;
        mSpeed = (float) routeNode.mSpeed;
        mAccuracy = (float) routeNode.mAccuracy;
        mFrom = routeNode.mFrom;
        NaviLocTypeInfo locTypeInfo = new NaviLocTypeInfo();
        locTypeInfo.setLocType(routeNode.locType);
        setLocTypeInfo(locTypeInfo);
    }

    /**
     * Builds the API object from the TBT coordinate and name, then copies the remaining fields
     * across one by one.
     */
    public ApiClass.NaviRouteNode toAPI() {
        ApiClass.NaviRouteNode routeNode = new ApiClass.NaviRouteNode(
                getLat(), getLng(), getPointName()
        );
        routeNode.mPointId = mPointId;
        routeNode.mEncryptedPointId = mEncryptedPointId;
        routeNode.mPointName = mPointName;
        routeNode.mAltitude = mAltitude;
        routeNode.mDirection = mDirection;
        routeNode.deviceBearing = deviceBearing;
        routeNode.mTime = (int) mTime;
        routeNode.mSpeed = mSpeed;
        routeNode.mAccuracy = mAccuracy;
        routeNode.mFrom = mFrom;
        // Without loc type info the API object's locType keeps whatever its constructor set.
        if (mLocTypeInfo != null) {
            routeNode.locType = mLocTypeInfo.getLocType();
        }
        return routeNode;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first, then this class's fields; the Parcel constructor reads them in
        // exactly this order, so a new field has to go at the same spot in both.
        super.writeToParcel(dest, flags);
        dest.writeLong(mTime);
        dest.writeFloat(mSpeed);
        dest.writeFloat(mAccuracy);
        dest.writeInt(mFrom);
        dest.writeParcelable(mLocTypeInfo, flags);
        dest.writeDouble(mAltitude);
        dest.writeFloat(deviceBearing);
    }

    public NaviRouteNode(Parcel in) {
        super(in);
        mTime = in.readLong();
        mSpeed = in.readFloat();
        mAccuracy = in.readFloat();
        mFrom = in.readInt();
        // Comes back null when null was written, which writeParcelable allows.
        mLocTypeInfo = in.readParcelable(NaviLocTypeInfo.class.getClassLoader());
        mAltitude = in.readDouble();
        deviceBearing = in.readFloat();
    }

    public double getAltitude() {
        return mAltitude;
    }

    public void setAltitude(double altitude) {
        this.mAltitude = altitude;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long mTime) {
        this.mTime = mTime;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float mSpeed) {
        this.mSpeed = mSpeed;
    }

    public int getFrom() {
        return mFrom;
    }

    public void setFrom(int mFrom) {
        this.mFrom = mFrom;
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public void setAccuracy(float mAccuracy) {
        this.mAccuracy = mAccuracy;
    }

    public NaviLocTypeInfo getLocTypeInfo() {
        return mLocTypeInfo;
    }

    public void setLocTypeInfo(NaviLocTypeInfo mLocTypeInfo) {
        this.mLocTypeInfo = mLocTypeInfo;
    }

    public float getDeviceBearing() {
        return deviceBearing;
    }

    public void setDeviceBearing(float deviceBearing) {
        this.deviceBearing = deviceBearing;
    }

    

    @Retention(RetentionPolicy.SOURCE)
    public @interface FromType {
    }

    @Deprecated
    public String getLocationFingerInfo() {
        return "";
    }

    @Deprecated
    public void setLocationFingerInfo(String locationFingerInfo) {
    }
}
