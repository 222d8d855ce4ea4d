/*
 * Builds the payload of a location-change event from an MsiLocation. The superclass constructor
 * receives the location first. Then geographic details, indoor data and a fresh trace id are
 * copied into the _mt extra object. Scalars and strings are assigned directly, and the open-city
 * record is rebuilt field by field into a new instance. The area and point lists go into new
 * ArrayLists that still hold the same element objects, while the mall and the wifi list are shared
 * by reference with the source.
 */
package com.meituan.msi.api.location;

import android.os.Parcelable;

import com.meituan.msi.annotations.MsiSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@MsiSupport
public class LocationChangeEvent extends BaseLocationResponse {
    /**
     * Adds indoor, status, trace and wifi fields to the fields inherited from GetLocationExtra.
     */
    @MsiSupport
    public static class LocationChangeExtra extends GetLocationExtra {
        public String indoorType;
        public int statusCode;
        public String traceId;
        public List<Parcelable> wifiInfo;
        public double indoorScore;
    }

    /**
     * The field initializer runs after super(location) returns and before the constructor body, so
     * getGeoData can write into this object.
     */
    public LocationChangeExtra _mt = new LocationChangeExtra();

    public LocationChangeEvent(MsiLocation location) {
        super(location);
        getGeoData(location);
        _mt.indoorType = location.indoorType;
        _mt.statusCode = location.statusCode;
        // A random UUID is made for each event, so two events built from the same location still
        // carry different trace ids.
        _mt.traceId = UUID.randomUUID().toString();
        _mt.wifiInfo = location.wifiInfo;
        _mt.indoorScore = location.indoorScore;
    }

    /**
     * Any field added to OpenCity must be added here too, or it stays unset in the event's copy.
     */
    private void configOpenCity(MsiLocation.OpenCity msiOpenCity,
                                MsiLocation.OpenCity locOpenCity) {
        msiOpenCity.dpPinyin = locOpenCity.dpPinyin;
        msiOpenCity.originCityId = locOpenCity.originCityId;
        msiOpenCity.dpName = locOpenCity.dpName;
        msiOpenCity.name = locOpenCity.name;
        msiOpenCity.dpDistrictId = locOpenCity.dpDistrictId;
        msiOpenCity.mtId = locOpenCity.mtId;
        msiOpenCity.dpId = locOpenCity.dpId;
        msiOpenCity.frontAreaId = locOpenCity.frontAreaId;
        msiOpenCity.frontAreaName = locOpenCity.frontAreaName;
        msiOpenCity.pinyin = locOpenCity.pinyin;
        msiOpenCity.districtId = locOpenCity.districtId;
        msiOpenCity.mtLevel = locOpenCity.mtLevel;
    }

    private void getGeoData(MsiLocation location) {
        _mt.adcode = location.adcode;
        _mt.businessId = location.businessId;
        _mt.locationUseTime = location.locationUseTime;
        _mt.fromWhere = location.fromWhere;
        _mt.originFrom = location.originFrom;
        _mt.city = location.city;
        _mt.township = location.township;
        _mt.detail = location.detail;
        _mt.country = location.country;
        _mt.district = location.district;
        _mt.province = location.province;
        // Both spellings receive the same source value, townCode.
        _mt.towncode = location.townCode;
        _mt.townCode = location.townCode;
        _mt.sceneToken = location.sceneToken;
        _mt.detailTypeName = location.detailTypeName;
        _mt.floor = location.floor;
        _mt.direction = location.direction;
        _mt.formattedDetailType = location.formattedDetailType;
        _mt.formattedDetail = location.formattedDetail;
        _mt.simpleDistrict = location.simpleDistrict;
        // When the source has no open city, aois or pois, the matching _mt field is not assigned
        // and keeps whatever the extra object was created with.
        if (location.openCity != null) {
            _mt.openCity = new MsiLocation.OpenCity();
            configOpenCity(_mt.openCity, location.openCity);
        }
        _mt.mall = location.mall;
        if (location.aois != null) {
            _mt.aois = new ArrayList<>();
            configAois(_mt.aois, location.aois);
        }

        if (location.pois != null) {
            _mt.pois = new ArrayList<>();
            configPois(_mt.pois, location.pois);
        }
    }

    private void configAois(List<MsiLocation.AoiInfo> msiAois, List<MsiLocation.AoiInfo> locAois) {
        msiAois.addAll(locAois);
    }

    private void configPois(List<MsiLocation.PoiInfo> msiPois, List<MsiLocation.PoiInfo> locPois) {
        msiPois.addAll(locPois);
    }
}
