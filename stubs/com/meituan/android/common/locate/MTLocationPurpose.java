// Stand-in for the locating SDK's location-purpose keys: the load-config key naming why a business locates, and its values.
package com.meituan.android.common.locate;

public final class MTLocationPurpose {
    /** Load-config key of the purpose. */
    public static final String Config_Location_Purpose = "location_purpose";
    /** Locating for transport/navigation. */
    public static final String Transport = "transport";

    private MTLocationPurpose() {
    }
}
