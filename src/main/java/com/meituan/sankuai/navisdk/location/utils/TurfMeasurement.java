/*
 * Spherical geometry for paths: haversine distance, initial bearing, destination from a start
 * point, the point a given distance along a polyline, and polyline length. Point-based methods
 * convert to NaviPoint, call the NaviPoint version and convert back, so the math lives in
 * pointAlongPath, bearing, destination and distance. Lengths go through TurfConversion with a unit
 * name such as "kilometers".
 */
package com.meituan.sankuai.navisdk.location.utils;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.tbt.model.Point;
import com.meituan.sankuai.navisdk.utils.LineString;
import com.meituan.sankuai.navisdk.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public final class TurfMeasurement {

    /**
     * Throws even when reached by reflection, so the class can only be used through its static
     * methods.
     */
    private TurfMeasurement() {
        throw new AssertionError("No Instances.");
    }

    /**
     * Null points are dropped during conversion, and a null sample converts back to a null Point.
     */
    public static Point along(@NonNull final LineString line,
                              @FloatRange(from = 0) final double distance,
                              @NonNull final String units) {
        return toPoint(
                pointAlongPath(
                        toNaviPoints(line.coordinates()),
                        distance,
                        units
                )
        );
    }

    /**
     * Walks the vertices, summing segment lengths until the running total reaches distance, then
     * steps back from that vertex by the overshoot. For example, with two 1 km segments and
     * distance 1.5, the total reaches 2 km at the third vertex, and the result lies 0.5 km back
     * toward the second. Distance 0 returns the first vertex, and a distance beyond the total
     * length returns the last.
     */
    public static NaviPoint pointAlongPath(@NonNull final List<NaviPoint> coordinates,
                                           @FloatRange(from = 0) final double distance,
                                           @NonNull final String units) {
        double travelled = 0;
        // The loop stops before the last vertex unless the total already exceeds distance, in
        // which case that vertex is still visited so it can step back. Otherwise the fallback
        // below returns the last vertex.
        for (int i = 0;
             i < ListUtils.listSize(coordinates) && (distance < travelled || i != ListUtils.listSize(coordinates) - 1);
             i++) {
            if (travelled >= distance) {
                // overshot is zero or negative here, so destination receives a negative distance.
                double overshot = distance - travelled;
                if (overshot == 0) {
                    return ListUtils.getListElement(coordinates, i);
                } else {
                    NaviPoint p1 = ListUtils.getListElement(coordinates, i);
                    NaviPoint p0 = ListUtils.getListElement(coordinates, i - 1);
                    if (p0 != null && p1 != null) {
                        // bearing(p1, p0) minus 180 is the segment's forward direction. Combined
                        // with the negative distance, the point moves back from p1 toward p0.
                        double direction = bearing(p1, p0) - 180;
                        return destination(p1, overshot, direction, units);
                    }
                }
            } else {
                NaviPoint p1 = ListUtils.getListElement(coordinates, i);
                NaviPoint p2 = ListUtils.getListElement(coordinates, i + 1);
                if (p1 != null && p2 != null) {
                    travelled += distance(p1, p2, units);
                }
            }
        }
        return ListUtils.getLastElement(coordinates);
    }

    /**
     * Initial great-circle bearing from point1 to point2 in degrees clockwise from north, derived
     * from atan2, so it lies between -180 and 180. For example, due east along the equator gives
     * atan2(positive, 0) = 90.
     */
    public static double bearing(@NonNull final NaviPoint point1, @NonNull final NaviPoint point2) {
        double lon1 = TurfConversion.degreesToRadians(point1.getLng());
        double lon2 = TurfConversion.degreesToRadians(point2.getLng());
        double lat1 = TurfConversion.degreesToRadians(point1.getLat());
        double lat2 = TurfConversion.degreesToRadians(point2.getLat());

        double value1 = Math.sin(lon2 - lon1) * Math.cos(lat2);
        double value2 = Math.cos(lat1) * Math.sin(lat2)
                - (Math.sin(lat1) * Math.cos(lat2)
                * Math.cos(lon2 - lon1));
        return TurfConversion.radiansToDegrees(Math.atan2(value1, value2));
    }

    /**
     * Spherical direct formula: distance is turned into an angle by lengthToRadians and travelled
     * from point along bearing. The longitude is not wrapped, so a result can fall outside -180 to
     * 180.
     */
    @NonNull
    public static NaviPoint destination(@NonNull final NaviPoint point,
                                        @FloatRange(from = 0) final double distance,
                                        @FloatRange(from = -180, to = 180) final double bearing,
                                        @NonNull final String units) {
        double longitude1 = TurfConversion.degreesToRadians(point.getLng());
        double latitude1 = TurfConversion.degreesToRadians(point.getLat());
        double bearingRad = TurfConversion.degreesToRadians(bearing);
        double radians = TurfConversion.lengthToRadians(distance, units);
        double latitude2 = Math.asin((Math.sin(latitude1) * Math.cos(radians))
                + (Math.cos(latitude1) * Math.sin(radians) * Math.cos(bearingRad)));
        double longitude2 = longitude1 + Math.atan2(Math.sin(bearingRad)
                        * Math.sin(radians) * Math.cos(latitude1),
                Math.cos(radians) - (Math.sin(latitude1) * Math.sin(latitude2)));

        return new NaviPoint(TurfConversion.radiansToDegrees(latitude2), TurfConversion.radiansToDegrees(longitude2));
    }

    /**
     * Point wrapper over destination; coordinates go out as latitude/longitude and come back
     * through fromLngLat.
     */
    @NonNull
    public static Point destinationPoint(@NonNull final Point point,
                                         @FloatRange(from = 0) final double distance,
                                         @FloatRange(from = -180, to = 180) final double bearing,
                                         @NonNull final String units) {
        return toPoint(
                destination(
                        toNaviPoint(point),
                        distance,
                        bearing,
                        units
                )
        );
    }

    /**
     * Haversine distance: a is the haversine of the central angle, and c is that angle in radians,
     * converted to the requested units. For example, points 1 degree of latitude apart give c =
     * pi/180.
     */
    public static double distance(@NonNull final NaviPoint point1,
                                  @NonNull final NaviPoint point2,
                                  @NonNull final String units) {
        double difLat = TurfConversion.degreesToRadians((point2.getLat() - point1.getLat()));
        double difLon = TurfConversion.degreesToRadians((point2.getLng() - point1.getLng()));
        double lat1 = TurfConversion.degreesToRadians(point1.getLat());
        double lat2 = TurfConversion.degreesToRadians(point2.getLat());

        double a = Math.pow(Math.sin(difLat / 2), 2) + Math.pow(Math.sin(difLon / 2), 2)
                * Math.cos(lat1) * Math.cos(lat2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return TurfConversion.radiansToLength(c, units);
    }

    public static double length(@NonNull final LineString lineString,
                                @NonNull final String units) {
        return lineLength(lineString.coordinates(), units);
    }

    /**
     * Sums the lengths between consecutive points. An empty list throws from get(0), and a single
     * point gives 0.
     */
    private static double lineLength(final List<Point> coordinates, final String units) {
        Point p1 = coordinates.get(0);
        double travelled = 0;
        for (int i = 1; i < coordinates.size(); i++) {
            Point p2 = coordinates.get(i);
            travelled += distanceOfPoints(p1, p2, units);
            p1 = p2;
        }
        return travelled;
    }

    /**
     * Returns null, not an empty list, for empty input. Null points are skipped, so the result can
     * be shorter than the input.
     */
    private static List<NaviPoint> toNaviPoints(final List<Point> points) {
        if (ListUtils.isListEmpty(points)) { return null; }
        List<NaviPoint> naviPoints = new ArrayList<>();
        for (int i = 0; i < ListUtils.listSize(points); i++) {
            Point p = ListUtils.getListElement(points, i);
            if (p != null) {
                naviPoints.add(new NaviPoint(p.latitude(), p.longitude()));
            }
        }
        return naviPoints;
    }

    public static double bearingOfPoints(@NonNull final Point point1, @NonNull final Point point2) {
        return bearing(toNaviPoint(point1), toNaviPoint(point2));
    }

    /**
     * Distance in kilometres; findNearestPoint uses it to rank shape points.
     */
    public static double distanceKm(@NonNull final NaviPoint point1,
                                    @NonNull final NaviPoint point2) {
        return distance(point1, point2, "kilometers");
    }

    public static double distanceKmOfPoints(@NonNull final Point point1,
                                            @NonNull final Point point2) {
        return distanceOfPoints(point1, point2, "kilometers");
    }

    public static double distanceOfPoints(@NonNull final Point point1,
                                          @NonNull final Point point2,
                                          @NonNull final String units) {
        return distance(toNaviPoint(point1), toNaviPoint(point2), units);
    }

    /**
     * fromLngLat takes longitude first, while toNaviPoint below builds NaviPoint latitude first.
     * Null maps to null in both directions.
     */
    private static Point toPoint(NaviPoint point) {
        if (point == null) { return null; }
        return Point.fromLngLat(point.getLng(), point.getLat());
    }

    private static NaviPoint toNaviPoint(Point point) {
        if (point == null) { return null; }
        return new NaviPoint(point.latitude(), point.longitude());
    }

}
