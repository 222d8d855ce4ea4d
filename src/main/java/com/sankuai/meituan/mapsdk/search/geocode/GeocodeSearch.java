package com.sankuai.meituan.mapsdk.search.geocode;

/** The listeners a geocode search answers through. */
public final class GeocodeSearch {

    private GeocodeSearch() {
    }

    /** Answers parsed into results; a failed search gives a null result and its code. */
    public interface OnSearchListener {
        void onGeocodeSearched(GeocodeQuery query, GeocodeResult result, int code);

        void onReGeocodeSearched(ReGeocodeQuery query, ReGeocodeResult result, int code);
    }

    /** Answers as the server's JSON text. */
    public interface OnSearchForJSONListener {
        void onGeocodeSearched(GeocodeQuery query, String result, int code);

        void onReGeocodeSearched(ReGeocodeQuery query, String result, int code);
    }
}
