/*
 * Holds one navigation position fix as public mutable fields, built from a platform Location, an
 * MtLocation, raw coordinates or another NaviLocation. The MtLocation constructor is the main
 * path: the Location constructor wraps its argument and hands it there, and it reads the extras
 * bundle to fill the sub type, the location type info and the GPS quality. Copies made by the copy
 * constructor or deepClone get a fresh LocMatchInfo but share the NaviLocTypeInfo object with
 * their source.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.sankuai.navisdk.tbt.model.LocMatchInfo;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

@Keep
public class NaviLocation {
    public double latitude;
    public double longitude;
    public double altitude;
    public float bearing;
    public long time;
    public float speed;
    public float accuracy;
    public float deviceBearing;
    public NaviLocationSubType subType;
    /**
     * Stays false unless set from outside; isTbtLocation returns its negation.
     */
    public boolean isSdkAddLocation = false;
    public int signDirectType;
    public int gpsQuality;// GPS信号强度
    public int linkIndex;
    public boolean isMatchRoute;
    /**
     * getCoordIndex reads coordIndex from this and returns -1 while it is null.
     */
    public LocMatchInfo matchInfo;
    public NaviLocTypeInfo locTypeInfo;

    /**
     * A null source leaves every field at its Java default, such as 0.0 coordinates and a null
     * subType.
     */
    public NaviLocation(NaviLocation other) {
        if (other == null) {
            return;
        }
        this.latitude = other.latitude;
        this.longitude = other.longitude;
        this.altitude = other.altitude;
        this.bearing = other.bearing;
        this.deviceBearing = other.deviceBearing;
        this.signDirectType = other.signDirectType;
        this.time = other.time;
        this.speed = other.speed;
        this.accuracy = other.accuracy;
        this.subType = other.subType;
        this.gpsQuality = other.gpsQuality;

        this.linkIndex = other.linkIndex;
        // Match info is rebuilt through its own constructor so the copy does not hold the source's
        // reference, while locTypeInfo on the next line is assigned directly and stays shared.
        this.matchInfo = other.matchInfo == null ? null : new LocMatchInfo(other.matchInfo);
        this.locTypeInfo = other.locTypeInfo;
        this.isSdkAddLocation = other.isSdkAddLocation;
        this.isMatchRoute = other.isMatchRoute;
    }

    public NaviLocation(@NonNull MtLocation location) {
        gpsQuality = 0;

        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.altitude = location.getAltitude();
        this.bearing = location.getBearing();
        this.time = location.getTime();
        this.speed = location.getSpeed();
        this.accuracy = location.getAccuracy();
        // Created before the bundle check, so locTypeInfo is non-null even on the early return,
        // though its loc type and mock flag are then left unset and subType stays null.
        this.locTypeInfo = new NaviLocTypeInfo();

        Bundle bundle = location.getExtras();
        if (bundle == null) {
            return;
        }

        int type = bundle.getInt("type", -1);
        // Only type 0 sets GPS; any other value, including the -1 default for a missing key,
        // leaves subType null.
        if (type == 0) {
            subType = NaviLocationSubType.GPS;
        }
        // Providers "mars" and "gps" give loc type 0 and every other provider, null included,
        // gives 1; the constant is on the left of equals so a null provider cannot throw.
        if ("mars".equals(location.getProvider()) || "gps".equals(location.getProvider())) {
            locTypeInfo.setLocType(0);
        } else {
            locTypeInfo.setLocType(1);
        }
        locTypeInfo.setIsMock(location.isFromMockProvider());

        if (bundle.containsKey("gpsQuality")) {
            int gpsQuality = bundle.getInt("gpsQuality");
            // Only 1, 2 and 3 are kept as they are; any other value folds to 0, so a bundle value
            // of 5 or -1 yields gpsQuality 0.
            switch (gpsQuality) {
                case 1:
                    this.gpsQuality = 1;
                    break;
                case 2:
                    this.gpsQuality = 2;
                    break;
                case 3:
                    this.gpsQuality = 3;
                    break;
                default:
                    this.gpsQuality = 0;
                    break;
            }
        } else {
            this.gpsQuality = 0;
        }
    }

    public NaviLocation(@NonNull Location location) {
        this(new MtLocation(location));
    }

    public int getCoordIndex() {
        return matchInfo == null ? -1 : matchInfo.coordIndex;
    }

    /**
     * Only the coordinates are set; subType and locTypeInfo stay null and the other numbers stay
     * 0.
     */
    public NaviLocation(double latitude, double longitude) {
        gpsQuality = 0;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Requires longitude within [-180, 180] and latitude within [-90, 90], neither NaN nor
     * infinite; latitude 91.0 or a NaN longitude gives false, while 0,0 passes.
     */
    public boolean isValid() {
        return (longitude >= -180. && longitude <= 180.) &&
                (!Double.isNaN(longitude) && !Double.isInfinite(longitude)) &&
                (latitude >= -90. && latitude <= 90.) &&
                (!Double.isNaN(latitude) && !Double.isInfinite(latitude));
    }

    public NaviLocation(double latitude, double longitude, double altitude, float bearing, long time, float speed
            , float accuracy, NaviLocationSubType subType, int gpsQuality) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.bearing = bearing;
        this.time = time;
        this.speed = speed;
        this.accuracy = accuracy;
        this.subType = subType;
        this.gpsQuality = gpsQuality;
    }

    /**
     * Same copy as the copy constructor, so match info is separate but locTypeInfo is shared.
     */
    public NaviLocation deepClone() {
        return new NaviLocation(this);
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public NaviLocTypeInfo getLocTypeInfo() {
        return locTypeInfo;
    }

    public boolean isTbtLocation(){
        return !isSdkAddLocation;
    }

    public void setLocTypeInfo(NaviLocTypeInfo locTypeInfo) {
        this.locTypeInfo = locTypeInfo;
    }

    @Override
    public String toString() {
        // Leaves out deviceBearing, gpsQuality, the match info and the loc type info.
        return "NaviLocation{latitude=" + this.latitude + ", longitude=" + this.longitude + ", bearing=" + this.bearing + ", speed=" + this.speed + ", time=" + this.time + ", altitude=" + this.altitude + ", accuracy=" + this.accuracy + ", subType=" + this.subType + '}';
    }
}
