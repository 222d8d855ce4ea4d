// Stand-in for the locating SDK's reverse geocoder, a backend service: there is no geocoding server here,
// so every lookup fails with an IOException and the caller treats it as "no address".
package com.meituan.android.common.locate;

import android.location.Location;

import java.io.IOException;

public class GeoCoderImplRetrofit implements GeoCoder {

    @Override
    public AddressResult getAddress(Location location) throws IOException {
        throw new IOException("no reverse-geocoding service");
    }
}
