package com.sankuai.meituan.mapsdk.search.geocode;

import com.google.gson.annotations.SerializedName;

/** The server's answer to a reverse geocode: the address at the point. */
public class ReGeocodeResult {
    @SerializedName("result")
    private ReGeocode reGeocode;

    public ReGeocode getReGeocode() {
        return reGeocode;
    }

    public static class ReGeocode {
        @SerializedName("formatted_address")
        private String formattedAddress;

        public String getFormattedAddress() {
            return formattedAddress;
        }
    }
}
