/*
 * Converts between playback record data and SDK navigation types: location records to
 * NaviLocation, route modes to and from integer codes, record mode codes to and from SDK mode
 * codes, and timestamps to text. The paired mappings agree on their listed values but differ on
 * unknown ones, so round trips hold only for the listed codes.
 */
package com.meituan.sankuai.navisdk.playback.utils;

import com.meituan.sankuai.navisdk.api.inside.model.NaviLocTypeInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.playback.data.LocationPlayback;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;

import java.text.SimpleDateFormat;

public class DataConverterUtils {

    private static final String logTag = "DataConverterUtils";

    /**
     * The pattern gives a bracketed date and 24-hour time, with a colon before the milliseconds.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss:SSS]");


    public static NaviLocation toNaviLocation(LocationPlayback locationPlayback) {
        // Field-by-field copy; locationPlayback must be non-null.
        final NaviLocation location = new NaviLocation(locationPlayback.latitude, locationPlayback.longitude);
        location.altitude = locationPlayback.altitude;
        location.bearing = locationPlayback.bearing;
        location.time = locationPlayback.time;
        location.speed = locationPlayback.speed;
        location.accuracy = locationPlayback.accuracy;
        location.gpsQuality = locationPlayback.gpsQuality;

        // A missing locTypeInfo is replaced by a default NaviLocTypeInfo, so the result never
        // holds null there; a present one is shared by reference, not copied.
        location.locTypeInfo = locationPlayback.locTypeInfo;
        if (location.locTypeInfo == null) {
            location.locTypeInfo = new NaviLocTypeInfo();
        }
        return location;
    }

    public static int toRouteModeCode(NaviRouteMode routeMode) {
        // Riding gives 1, Walking gives 2, and Driving, any other mode or null gives 0.
        if (routeMode == NaviRouteMode.Riding) {
            return 1;
        } else if (routeMode == NaviRouteMode.Walking) {
            return 2;
        } else {
            return 0;
        }
    }

    public static NaviRouteMode toNaviRouteMode(int routeModeCode) {
        // Inverse of toRouteModeCode; any code other than 1 or 2, including 0 and negatives, gives
        // Driving.
        switch (routeModeCode) {
            case 1:
                return NaviRouteMode.Riding;
            case 2:
                return NaviRouteMode.Walking;
            default:
                return NaviRouteMode.Driving;
        }
    }

    public static int toSdkModeCode(int recordModeCode) {
        // Codes 1 to 4 keep their value, record code 99 becomes 5 and any other code becomes 0;
        // the initial 1 is always overwritten.
        int mode = 1;

        switch (recordModeCode) {
            case 1:
                mode = 1;
                break;
            case 2:
                mode = 2;
                break;
            case 3:
                mode = 3;
                break;
            case 4:
                mode = 4;
                break;
            case 99:
                mode = 5;
                break;
            default:
                mode = 0;
                break;
        }
        return mode;
    }

    public static int toRecordModeCode(int playbackMode) {
        // Reverses toSdkModeCode for 1 to 5, so 99 goes to 5 and back to 99, but an unknown value
        // gives -1 rather than 0; toRecordModeCode(toSdkModeCode(7)) is -1.
        int ret = 1;

        switch (playbackMode) {
            case 1:
                ret = 1;
                break;
            case 2:
                ret = 2;
                break;
            case 3:
                ret = 3;
                break;
            case 4:
                ret = 4;
                break;
            case 5:
                ret = 99;
                break;
            default:
                ret = -1;
                break;
        }

        return ret;
    }

    public static String formatTime(long t) {
        // t is epoch milliseconds, shown in the default time zone through the shared static
        // formatter.
        return dateFormat.format(t);
    }
}
