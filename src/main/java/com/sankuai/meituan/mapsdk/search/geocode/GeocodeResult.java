package com.sankuai.meituan.mapsdk.search.geocode;

import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.mapsdk.internal.LatLngUtils;
import com.sankuai.meituan.mapsdk.search.core.LatLngPoint;

import java.util.List;

/** The server's answer to a geocode: the places found for the address. */
public class GeocodeResult {
    @SerializedName("result")
    private List<Geocode> geocodes;

    public List<Geocode> getGeocodes() {
        return geocodes;
    }

    public static class Geocode {
        private String location;
        @SerializedName("formatted_address")
        private String formattedAddress;

        /** The place's "lng,lat" location as a point. */
        public LatLngPoint getLocation() {
            return LatLngUtils.parseLngLat(location);
        }

        public String getFormattedAddress() {
            return formattedAddress;
        }
    }
}
