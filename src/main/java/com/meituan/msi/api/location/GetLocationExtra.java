package com.meituan.msi.api.location;

import com.meituan.msi.annotations.MsiSupport;

import java.util.List;

/**
 * The "_mt" part of a location answer: the address of the fix (geocoded), where it came from and
 * the places around it.
 */
@MsiSupport
public class GetLocationExtra {
    public String adcode;
    public String businessId;
    public long locationUseTime;
    public String fromWhere;
    public String originFrom;
    public String country;
    public String province;
    public String city;
    public String district;
    public String simpleDistrict;
    public String township;
    public String towncode;
    public String townCode;
    public String detail;
    public String detailTypeName;
    public String formattedDetail;
    public String formattedDetailType;
    public String sceneToken;
    public int floor;
    public float direction;
    public MsiLocation.OpenCity openCity;
    public MsiLocation.Mall mall;
    public List<MsiLocation.AoiInfo> aois;
    public List<MsiLocation.PoiInfo> pois;
}
