/*
 * Runs forward and reverse geocoding requests against two endpoints under the base URL, either
 * blocking or through listeners. Blocking calls decode the response straight into GeocodeResult or
 * ReGeocodeResult, and any failure is converted with toMapException, logged with the endpoint's
 * API path and rethrown. Async calls send one request per registered listener. The typed listener
 * receives the decoded result. The JSON listener gets its own request, built with the query's biz
 * and platform as well as its key, and is passed the body as a String. With both listeners set,
 * each async call makes two requests, and with neither it makes none.
 */
package com.sankuai.meituan.mapsdk.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.search.core.MTMapException;
import com.sankuai.meituan.mapsdk.search.geocode.GeocodeQuery;
import com.sankuai.meituan.mapsdk.search.geocode.GeocodeResult;
import com.sankuai.meituan.mapsdk.search.geocode.GeocodeSearch;
import com.sankuai.meituan.mapsdk.search.geocode.ReGeocodeQuery;
import com.sankuai.meituan.mapsdk.search.geocode.ReGeocodeResult;
import com.sankuai.meituan.mapsdk.search.interfaces.IGeocodeSearch;

@SuppressWarnings("WeakerAccess")
public final class GeocodeSearchImpl extends AbstractSearch implements IGeocodeSearch {
    /**
     * Both URLs are fixed when the object is constructed, so changing the map.search.server
     * property later does not move an existing instance to another host.
     */
    private final String geocodeUrl = GlobalConfig.getBaseUrl() + "/v1/location/geo";
    private final String reGeocodeUrl = GlobalConfig.getBaseUrl() + "/v1/location/regeo";
    private GeocodeSearch.OnSearchListener searchListener;
    private GeocodeSearch.OnSearchForJSONListener jsonSearchListener;

    public GeocodeSearchImpl(@NonNull Context context) {
        super(context);
    }

    @Override
    public GeocodeResult getGeocode(@NonNull GeocodeQuery query) throws MTMapException {
        try {
            return starShip.get(geocodeUrl, buildDefaultParams(query.getKey()), toParamMap(query, false), GeocodeResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            MTMapException mapException = toMapException(e);
            ReportManager.logSearchError(ReportManager.extractApiPath(geocodeUrl), query, mapException);
            throw mapException;
        }
    }

    @Override
    public void getGeocodeAsync(@NonNull final GeocodeQuery query) {
        if (searchListener != null) {
            starShip.getAsync(geocodeUrl, buildDefaultParams(query.getKey()), toParamMap(query, false),
                    new MTCallback<GeocodeResult>(geocodeUrl, query) {
                        @Override
                        protected void onResult(GeocodeResult result, int code) {
                            // The field is read again when the response arrives, so the listener
                            // set at that moment gets the result; if it has been cleared since the
                            // request was sent, the result is dropped.
                            if (searchListener != null) {
                                searchListener.onGeocodeSearched(query, result, code);
                            }
                        }
                    });
        }

        // Independent of the typed branch above: this is a second request to the same endpoint,
        // not a second delivery of one response.
        if (jsonSearchListener != null) {
            starShip.getAsync(geocodeUrl, buildRequestParams(query.getKey(), query.getBiz(), query.getPlatform()),
                    toParamMap(query, false),
                    new MTCallback<String>(geocodeUrl, query) {
                        @Override
                        protected void onResult(String result, int code) {
                            if (jsonSearchListener != null) {
                                jsonSearchListener.onGeocodeSearched(query, result, code);
                            }
                        }
                    });
        }
    }

    @Override
    public ReGeocodeResult getReGeocode(@NonNull ReGeocodeQuery query) throws MTMapException {
        try {
            return starShip.get(reGeocodeUrl, buildDefaultParams(query.getKey()), toParamMap(query, false), ReGeocodeResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            MTMapException mapException = toMapException(e);
            ReportManager.logSearchError(ReportManager.extractApiPath(reGeocodeUrl), query, mapException);
            throw mapException;
        }
    }

    @Override
    public void getReGeocodeAsync(@NonNull final ReGeocodeQuery query) {
        // Mirrors getGeocodeAsync for the reverse endpoint: one request per non-null listener,
        // each delivered to whichever listener is set when it completes.
        if (searchListener != null) {
            starShip.getAsync(reGeocodeUrl, buildDefaultParams(query.getKey()),
                    toParamMap(query, false),
                    new MTCallback<ReGeocodeResult>(reGeocodeUrl, query) {
                        @Override
                        protected void onResult(ReGeocodeResult result, int code) {
                            if (searchListener != null) {
                                searchListener.onReGeocodeSearched(query, result, code);
                            }
                        }
                    });
        }

        if (jsonSearchListener != null) {
            starShip.getAsync(reGeocodeUrl, buildRequestParams(query.getKey(), query.getBiz(), query.getPlatform()),
                    toParamMap(query, false),
                    new MTCallback<String>(reGeocodeUrl, query) {
                        @Override
                        protected void onResult(String result, int code) {
                            if (jsonSearchListener != null) {
                                jsonSearchListener.onReGeocodeSearched(query, result, code);
                            }
                        }
                    });
        }
    }

    /**
     * Listeners may be changed at any time; callbacks of requests already sent read the field when
     * they fire, and async calls made while both fields are null send nothing.
     */
    @Override
    public void setOnSearchForJSONListener(GeocodeSearch.OnSearchForJSONListener listener) {
        jsonSearchListener = listener;
    }

    @Override
    public void setOnSearchListener(GeocodeSearch.OnSearchListener listener) {
        searchListener = listener;
    }
}
