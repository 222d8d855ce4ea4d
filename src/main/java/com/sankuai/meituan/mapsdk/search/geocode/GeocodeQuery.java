package com.sankuai.meituan.mapsdk.search.geocode;

import com.sankuai.meituan.mapsdk.search.core.SearchPlatform;

/** An address to find: each field set goes to the server as a query parameter of its name. */
public class GeocodeQuery {
    private String key;
    private String address;
    private String city;
    private String biz;
    private SearchPlatform platform;

    public GeocodeQuery(String key, String address, String city) {
        this.key = key;
        this.address = address;
        this.city = city;
    }

    public String getKey() {
        return key;
    }

    public String getBiz() {
        return biz;
    }

    public SearchPlatform getPlatform() {
        return platform;
    }
}
