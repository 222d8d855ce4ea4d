/*
 * Thins a polyline of LatLng points with the Douglas–Peucker method, using great-circle distances
 * in meters. simplify tags each non-null point with its original index, and recursiveSimplify adds
 * every point that lies at least the tolerance away from its current chord, splitting the chord at
 * that point. Because the points are collected in recursion order, they are sorted back by index
 * before being converted to LatLng.
 */
package com.meituan.sankuai.navisdk_ui.map.suggest;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DouglasPeucker  {

    /**
     * Haversine great-circle distance between two {lat, lng} arrays in degrees, using an earth
     * radius of 6367000 m, so results are in meters.
     */
    private static double haversineDistance(double[] start, double[] end) {
        double startLatitude = start[0],
                endLatitude = end[0];
        double startLongitude = start[1],
                endLongitude = end[1];
        double deltaLatitude = (startLatitude * Math.PI / 180) - ((endLatitude * Math.PI / 180));
        double deltaLongitude = (startLongitude * Math.PI / 180) - (endLongitude * Math.PI / 180);
        return 2 * 6367000f
            * Math.asin(Math.sqrt(Math.pow(Math.sin(deltaLatitude / 2), 2) + Math.cos(startLatitude * Math.PI / 180) * Math.cos(endLatitude * Math.PI / 180) * Math.pow(Math.sin(deltaLongitude / 2), 2)));
    }

    private static List<double[]> recursiveSimplify(List<double[]> linePoints, List<double[]> setLinePoints, int prePos, int backPos, int epsilon) {
        // Finds the point farthest from the chord prePos–backPos and keeps it when that distance
        // reaches epsilon, then recurses on both halves. The pos > prePos check means some
        // interior point lies strictly off the chord. The endpoints themselves are never added
        // here.
        if (prePos < backPos) {
            double maxDistance = 0;
            int pos = 0;
            double[] startPoint = linePoints.get(prePos);
            double[] endPoint = linePoints.get(backPos);
            for (int i = prePos + 1; i < backPos; i++) {
                double[] point = linePoints.get(i);
                double distance = perpendicularDistance(startPoint, endPoint, point);
                if (distance > maxDistance) {
                    pos = i;
                    maxDistance = distance;
                }
            }
            if (pos > prePos && maxDistance >= epsilon) {
                setLinePoints.add(linePoints.get(pos));
                recursiveSimplify(linePoints, setLinePoints, prePos, pos, epsilon);
                recursiveSimplify(linePoints, setLinePoints, pos, backPos, epsilon);
            }
        }
        return setLinePoints;
    }

    private static double perpendicularDistance(double[] a, double[] b, double[] c) {
        // Uses Heron's formula: the triangle area from three side lengths gives the height as 2 *
        // area / base. The abs guards against a small negative product from rounding, and a
        // zero-length chord falls back to the distance from its start.
        double lenA = Math.abs(haversineDistance(a, b));
        double lenB = Math.abs(haversineDistance(a, c));
        double lenC = Math.abs(haversineDistance(b, c));
        double p = (lenA + lenB + lenC) / 2;
        double s = Math.sqrt(Math.abs(p * (p - lenA) * (p - lenB) * (p - lenC)));
        return lenA == 0 ? lenB : 2 * s / lenA;
    }

    /**
     * 抽稀算法
     *
     * @param points          点集合
     * @param pointsTolerance 抽稀密集度，较小时，保留点较多、结果较清晰
     */
    public static List<LatLng> simplify(List<LatLng> points, int pointsTolerance) {

        // The tolerance is in meters and is compared with the perpendicular distances.
        if (points == null)
            return null;
        List<double[]> accuracy = new ArrayList<>();
        for(int i = 0 ; i < points.size() ; i++) {
            LatLng point = points.get(i);
            if (point != null) {
                // The third entry keeps the original index, so that the sort below restores path
                // order.
                accuracy.add(new double[] {point.latitude, point.longitude, i});
            }
        }

        // With two or fewer non-null points, the input list itself is returned, including any null
        // entries.
        if (accuracy.size() <= 2) {
            return points;
        }

        List<double[]> buffer = new ArrayList<>();
        List<double[]> processedPoints = recursiveSimplify(accuracy, buffer, 0, accuracy.size() - 1, pointsTolerance);

        // Start and end are appended after the recursion, so they are always kept.
        processedPoints.add(accuracy.get(0));   // start
        processedPoints.add(accuracy.get(accuracy.size() - 1));   // end

        Collections.sort(processedPoints, new Comparator<double[]>() {
            @Override
            public int compare(double[] d1, double[] d2) {
                if (d1[2] > d2[2]) {
                    return 1;
                } else if (d1[2] < d2[2]) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        List<LatLng> res = new ArrayList<>();
        for (int i = 0; i < processedPoints.size(); i++) {
            double[] accuPoint = processedPoints.get(i);
            if(accuPoint != null){
                res.add(new LatLng(accuPoint[0], accuPoint[1]));
            }
        }
        return res;
    }
}
