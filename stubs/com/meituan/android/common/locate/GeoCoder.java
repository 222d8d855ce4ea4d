// Stand-in for the locating SDK's reverse-geocoder interface (the SDK is outside code): the address of a location.
package com.meituan.android.common.locate;

import android.location.Location;

import java.io.IOException;

public interface GeoCoder {

    AddressResult getAddress(Location location) throws IOException;
}
