/*
 * Builds a reverse-geocode request. The constructor turns the point into its location string once,
 * through LatLngUtils.formatLngLat, so the query keeps that string and not the point.
 */
package com.sankuai.meituan.mapsdk.search.geocode;

import com.sankuai.meituan.mapsdk.internal.LatLngUtils;
import com.sankuai.meituan.mapsdk.search.core.LatLngPoint;
import com.sankuai.meituan.mapsdk.search.core.SearchPlatform;

/** A point to name: sent as its "lng,lat" location, with each other field set. */
public class ReGeocodeQuery {
    private String key;
    private String location;
    /**
     * biz and platform start null and no member of this class sets them, so their getters return
     * null.
     */
    private String biz;
    private SearchPlatform platform;

    public ReGeocodeQuery(String key, LatLngPoint point) {
        this.key = key;
        this.location = LatLngUtils.formatLngLat(point);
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
