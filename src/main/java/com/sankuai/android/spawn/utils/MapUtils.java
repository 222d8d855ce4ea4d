/*
 * Location helpers: a haversine distance on a sphere of EARTH_RADIUS metres, parsing of an "x,y"
 * string into a PointF, and building a GPS-provider Location from coordinates.
 */
package com.sankuai.android.spawn.utils;

import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

public class MapUtils {

  private static final double EARTH_RADIUS = 6378137.0; //earth's radius in meter

  private static double toRadians(double x) {

    return x * Math.PI / 180.0;
  }

  public static double distance(Location l1, Location l2) {

    double deltaLat = toRadians(l1.getLatitude()) - toRadians(l2.getLatitude());
    double deltaLon = toRadians(l1.getLongitude()) - toRadians(l2.getLongitude());
    double factor = Math.sin(deltaLat / 2.0);
    factor *= factor;

    double others = Math.sin(deltaLon / 2.0);
    others *= others;
    others *= Math.cos(toRadians(l1.getLatitude())) * Math.cos(toRadians(l2.getLatitude()));

    // Result is in metres, rounded to four decimal places by scaling by 10000, rounding and
    // dividing back.
    return Math.round(2.0 * Math.asin(Math.sqrt(factor + others)) * EARTH_RADIUS * 10000.0)
           / 10000.0;
  }

  public static PointF parsePoint(String pt) {

    if (null == pt) {
      return null;
    }

    String[] values = pt.split(",");
    if (values.length < 2) {
      return null;
    }

    if (TextUtils.isEmpty(values[0]) || TextUtils.isEmpty(values[1])) {
      return null;
    }

    // If parsing fails, a coordinate not yet parsed keeps 0, so the check below returns null:
    // "abc,1" and "1,abc" both give null.
    float x = 0.0f;
    float y = 0.0f;
    try {
      x = Float.parseFloat(values[0]);
      y = Float.parseFloat(values[1]);
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }

    // Values under 0.1, negatives included, are rejected; only the first two comma-separated parts
    // are read.
    if ((x < 0.1f) || (y < 0.1f)) {
      return null;
    }

    return new PointF(x, y);
  }

  public static Location createLocation(double lat, double lng) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(lng);

    return location;
  }
}
