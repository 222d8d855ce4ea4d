/*
 * Plain data holder for one location fix, with position, accuracy and motion values, address
 * parts, nearby points and areas, and open-city, mall and indoor details; LocationChangeEvent
 * reads it to fill an event's extra data.
 */
package com.meituan.msi.api.location;

import android.os.Parcelable;

import com.meituan.msi.annotations.MsiSupport;

import java.util.List;

public class MsiLocation {
    public String provider;

    public float bearing;

    public double altitude;

    public long time;

    public float accuracy;
    public float horizontalAccuracy;

    public long elapsedTime;

    public String fromWhere;

    public double latitude;

    public double longitude;

    public int locationType;

    /**
     * 地点名简称
     */
    public String detail;

    /**
     * 地点列表
     */
    public List<PoiInfo> pois;

    /**
     * 区域列表
     */
    public List<AoiInfo> aois;

    public String province;

    public String city;

    public String country;

    public String township;

    public String district;

    public String adcode;

    public float speed;

    public String businessId;

    public long locationUseTime;

    public String detailTypeName;

    public String originFrom;

    public String townCode;

    public String indoorType;

    public String sceneToken;
    public String simpleDistrict;
    public String formattedDetail;
    public String formattedDetailType;
    public float direction;

    public OpenCity openCity;

    /**
     * Starts at -1000 rather than 0 when never set, and LocationChangeEvent copies the value
     * unchanged.
     */
    public int floor = -1000;
    public Mall mall;

    public int statusCode;
    /**
     * This list is passed to the event by reference, so later changes to it also show in the
     * event.
     */
    public List<Parcelable> wifiInfo;
    public double indoorScore;


    /**
     * LocationChangeEvent copies this class field by field, so a field added here also needs a
     * line in configOpenCity.
     */
    @MsiSupport
    public static class OpenCity {
        public String name;
        public String pinyin;
        public String dpName;
        public String dpPinyin;
        public String mtLevel;
        public long originCityId;
        public long mtId;
        public long dpId;
        public String dpDistrictId;
        public long frontAreaId;
        public String frontAreaName;
        public long districtId;
    }

    /**
     * The event copies the pois list into a new list but keeps these same PoiInfo objects.
     */
    @MsiSupport
    public static class PoiInfo {
        public long id;
        public String location;
        public String name;
        public double distance;
        public String type;
        public String pDpId;
        public String pId;
        public String pName;
        public String pNewTypeName;
        public String pMtId;
    }

    /**
     * Handled like PoiInfo: the list is copied, but the AoiInfo elements are shared.
     */
    @MsiSupport
    public static class AoiInfo {
        public long id;
        public String location;
        public String name;
        public double distance;
        public String type;
    }

    /**
     * Unlike OpenCity, a Mall is not copied, so the event holds this same instance.
     */
    @MsiSupport
    public static class Mall {
        public String name;
        public String weight;
        public String type;
        public String floor;
        public String id;
        public String idtype;
    }
}
