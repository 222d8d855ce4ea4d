/*
 * Declares paired blocking and async calls for geocoding and reverse geocoding. The blocking forms
 * return the parsed result or throw MTMapException. The async forms return void, so their answer
 * can reach the caller only through a listener set by one of the two setters.
 */
package com.sankuai.meituan.mapsdk.search.interfaces;

import com.sankuai.meituan.mapsdk.search.core.MTMapException;
import com.sankuai.meituan.mapsdk.search.geocode.GeocodeQuery;
import com.sankuai.meituan.mapsdk.search.geocode.GeocodeResult;
import com.sankuai.meituan.mapsdk.search.geocode.GeocodeSearch;
import com.sankuai.meituan.mapsdk.search.geocode.ReGeocodeQuery;
import com.sankuai.meituan.mapsdk.search.geocode.ReGeocodeResult;

/** Geocoding (address to point) and reverse geocoding (point to address). */
public interface IGeocodeSearch {
    GeocodeResult getGeocode(GeocodeQuery query) throws MTMapException;

    void getGeocodeAsync(GeocodeQuery query);

    ReGeocodeResult getReGeocode(ReGeocodeQuery query) throws MTMapException;

    void getReGeocodeAsync(ReGeocodeQuery query);

    void setOnSearchForJSONListener(GeocodeSearch.OnSearchForJSONListener listener);

    void setOnSearchListener(GeocodeSearch.OnSearchListener listener);
}
