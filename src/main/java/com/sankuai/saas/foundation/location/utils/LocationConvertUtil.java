/*
 * Converts latitude/longitude pairs between WGS-84 and GCJ-02 coordinates. Both directions compute
 * the same offset: polynomial and sine terms of the position relative to 105E, 35N, scaled to
 * degrees by the ellipsoid radii of curvature. gps2Mars adds the offset and overwrites the
 * caller's array. gcj02towgs84 subtracts the offset, evaluated at the GCJ-02 point, and returns a
 * new array, so its result is a one-step approximation.
 */
package com.sankuai.saas.foundation.location.utils;

/** 坐标转换工具 */
public class LocationConvertUtil {
  /**
   * The literal has more digits than a double can hold and parses to the same value as Math.PI.
   */
  private static final double PI = 3.14159265358979324;
  /**
   * Ellipsoid semi-major axis in metres, used with the eccentricity below to get the radii of
   * curvature.
   */
  private static final double semiMajorAxis = 6378245.0;
  private static final double eccentricitySquared = 0.00669342162296594323;

  /**
   * @param locs [0] latitude [1] longitude
   */
  public static double[] gcj02towgs84(double[] locs) {
    double latitude = locs[0];
    double longitude = locs[1];
    // The first argument is the longitude offset and the second the latitude offset, in degrees;
    // both helpers take that order.
    double dLat = transformLat(longitude - 105.0, latitude - 35.0);
    double dLon = transformLon(longitude - 105.0, latitude - 35.0);
    double radLat = latitude / 180.0 * PI;
    double magic = Math.sin(radLat);
    // magic = 1 - e^2 sin^2(lat), the common factor in both radii below.
    magic = 1 - eccentricitySquared * magic * magic;
    double L = magic * Math.sqrt(magic);
    // M is the meridian radius of curvature, a(1-e^2)/magic^1.5, with L holding magic^1.5.
    double M = (semiMajorAxis * (1 - eccentricitySquared)) / L;
    // N already includes cos(lat), so it is the radius of the parallel at this latitude.
    double N = semiMajorAxis / Math.sqrt(magic) * Math.cos(radLat);
    // Turns the metre offsets into degrees: degrees = metres * 180 / (radius * pi).
    dLat = (dLat * 180.0) / (M * PI);
    dLon = (dLon * 180.0) / (N * PI);
    // latitude*2 - (latitude + dLat) is latitude - dLat up to rounding; a new array is returned
    // and the input is left untouched.
    return new double[] {latitude * 2 - (latitude + dLat), longitude * 2 - (longitude + dLon)};
  }

  /**
   * @param locs  [0] latitude [1] longitude
   */
  public static double[] gps2Mars(double[] locs) {
    double latitude = locs[0];
    double longitude = locs[1];
    double dLat = transformLat(longitude - 105.0, latitude - 35.0);
    double dLon = transformLon(longitude - 105.0, latitude - 35.0);
    double radLat = latitude / 180.0 * PI;
    double magic = Math.sin(radLat);
    magic = 1 - eccentricitySquared * magic * magic;
    double L = magic * Math.sqrt(magic);
    double M = (semiMajorAxis * (1 - eccentricitySquared)) / L;
    double N = semiMajorAxis / Math.sqrt(magic) * Math.cos(radLat);
    dLat = (dLat * 180.0) / (M * PI);
    dLon = (dLon * 180.0) / (N * PI);
    // Writes the result into the argument array and returns that same array.
    locs[0] = latitude + dLat;
    locs[1] = longitude + dLon;
    return locs;
  }

  /**
   * u and v are degree offsets from 105E and 35N, so the periodic terms are in whole-degree
   * cycles.
   */
  private static double transformLat(double u, double v) {
    double w = -100.0 + 2.0 * u + 3.0 * v + 0.2 * v * v + 0.1 * u * v + 0.2 * Math.sqrt(Math.abs(u));
    w +=
        (20.0 * Math.sin(6.0 * u * PI) + 20.0 * Math.sin(2.0 * u * PI))
            * 2.0
            / 3.0
            + (20.0 * Math.sin(v * PI) + 40.0 * Math.sin(v / 3.0 * PI)) * 2.0 / 3.0;
    w +=
        (160.0 * Math.sin(v / 12.0 * PI) + 320 * Math.sin(v * PI / 30.0)) * 2.0 / 3.0;
    return w;
  }

  /**
   * Same structure as transformLat, but its later sine terms depend on u rather than v.
   */
  private static double transformLon(double u, double v) {
    double xx =
        300.0
            + u
            + 2.0 * v
            + 0.1 * u * u
            + 0.1 * u * v
            + 0.1 * Math.sqrt(Math.abs(u));
    xx +=
        (20.0 * Math.sin(6.0 * u * PI) + 20.0 * Math.sin(2.0 * u * PI)) * 2.0 / 3.0;
    xx += (20.0 * Math.sin(u * PI) + 40.0 * Math.sin(u / 3.0 * PI)) * 2.0 / 3.0;
    xx +=
        (150.0 * Math.sin(u / 12.0 * PI) + 300.0 * Math.sin(u / 30.0 * PI)) * 2.0 / 3.0;
    return xx;
  }
}
