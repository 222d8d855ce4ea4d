package com.meituan.msi.api.cityinfo;

import com.meituan.msi.annotations.MsiSupport;

/**
 * The current city as getCityInfo answers it, field for field from the city record.
 */
@MsiSupport
public class CityInfoResponse {
    public Long id;
    public String name;
    public String pinyin;
    public Double latitude;
    public Double longitude;
    public Boolean isOversea;
    public Boolean isDomestic;
    public Integer rawOffset;
    public Integer destinationOffset;
    public Integer standardOffset;
}
