// Stand-in for the locating SDK's global settings: the ids it tags its requests with.
package com.meituan.android.common.locate.util;

public final class LocationUtils {
    /**
     * The app the locating SDK serves.
     */
    public enum CHANNEL {
        MEITUAN,
        DIANPING
    }

    private static volatile CHANNEL channel = CHANNEL.MEITUAN;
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

    public static void setChannel(CHANNEL value) {
        if (value != null) {
            channel = value;
        }
    }

    public static CHANNEL getChannel() {
        return channel;
    }

    /**
     * The compressed fingerprint of nearby Wi-Fi and cells; null, as no scans are made here.
     */
    public static String getLocationFingerprintWithGzip() {
        return null;
    }

    /**
     * The fingerprint of nearby Wi-Fi and cells (at most the given number of entries, -1 for all);
     * null, as no scans are made here.
     */
    public static String getLocationFingerprint(int limit) {
        return null;
    }

    /** A location with coordinates in range that are not both 0. */
    public static boolean isValidLatLon(Object location) {
        if (!(location instanceof android.location.Location)) {
            return false;
        }
        android.location.Location l = (android.location.Location) location;
        double lat = l.getLatitude();
        double lon = l.getLongitude();
        return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 && !(lat == 0 && lon == 0);
    }
}
