// Stand-in for the locating SDK's location type: an android.location.Location plus the SDK's status code (0 = located).
package com.meituan.android.common.locate;

import android.location.Location;

public class MtLocation extends Location {

    private int statusCode;

    public MtLocation(String provider) {
        super(provider);
    }

    public MtLocation(String provider, int statusCode) {
        super(provider);
        this.statusCode = statusCode;
    }

    public MtLocation(Location location) {
        super(location);
        if (location instanceof MtLocation) {
            statusCode = ((MtLocation) location).statusCode;
        }
    }

    public MtLocation(Location location, int statusCode) {
        super(location);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
