/*
 * Stores a plain latitude/longitude pair in a serializable form and converts to and from the map
 * SDK's LatLng.
 */
package com.meituan.sankuai.navisdk.playback.data;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.playback.utils.BaseRecordData;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

@Keep
public class LatLngPlayback extends BaseRecordData {
    public double longitude;
    public double latitude;

    /**
     * Takes latitude first, matching LatLng's order, though the fields are declared longitude
     * first.
     */
    public LatLngPlayback(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLngPlayback(@NonNull LatLng latLng) {
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public String toString() {
        // Prints longitude before latitude: latitude 39.9 and longitude 116.4 give
        // LatLngPlayback{lng=116.4, lat=39.9}.
        return "LatLngPlayback{" +
                "lng=" + longitude +
                ", lat=" + latitude +
                '}';
    }
}
