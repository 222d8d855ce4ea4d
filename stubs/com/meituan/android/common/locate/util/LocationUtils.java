// Stand-in for the locating SDK's global settings: the ids it tags its requests with.
package com.meituan.android.common.locate.util;

public final class LocationUtils {
    private static volatile String userid;
    private static volatile String uuid;

    private LocationUtils() {
    }

    public static void setUserid(String id) {
        userid = id;
    }

    public static String getUserid() {
        return userid;
    }

    public static void setUuid(String id) {
        uuid = id;
    }

    public static String getUuid() {
        return uuid;
    }
}
