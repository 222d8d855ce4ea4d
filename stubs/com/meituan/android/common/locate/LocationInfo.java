// Stand-in for the locating SDK's location result: the fix a master locator hands to its listeners.
package com.meituan.android.common.locate;

import android.location.Location;

public class LocationInfo {

    public Location location;

    public LocationInfo(Location location) {
        this.location = location;
    }

    /** Told of each fix the master locator gets. */
    public interface LocationInfoListener {
        boolean onLocationGot(LocationInfo locationInfo);
    }
}
