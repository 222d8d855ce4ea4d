/*
 * Converts between LatLngPoint objects and the text forms the search service uses, always with
 * longitude first. These forms are comma pairs joined by semicolons, lists joined by pipes, a
 * compact comma list whose later coordinates are offsets, and parenthesised space-separated forms.
 * Parsers return null for empty input and skip, zero out or return null for pieces they cannot
 * read instead of throwing.
 */
package com.sankuai.meituan.mapsdk.internal;

import android.text.TextUtils;

import com.sankuai.meituan.mapsdk.search.core.LatLngPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LatLngUtils {
    /**
     * lng,lat
     */
    public static String formatLngLat(LatLngPoint latLngPoint) {
        // Output order is lng,lat, with %f giving six decimals. For example, lng 116.4 and lat
        // 39.9 give "116.400000,39.900000", always with a dot. Returns null for a null
        // point.
        return latLngPoint != null ? String.format(Locale.US, "%f,%f", latLngPoint.getLongitude(), latLngPoint.getLatitude()) : null;
    }

    /**
     * Null entries are skipped and numbers use Double's default text, so points (lng 116.4, lat
     * 39.9) and (lng 116.5, lat 40) give "116.4,39.9;116.5,40.0". A list holding only nulls gives
     * an empty string, not null.
     */
    public static String joinPoints(List<LatLngPoint> latLngList) {
        if (latLngList == null || latLngList.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < latLngList.size(); i++) {
            LatLngPoint latLng = latLngList.get(i);
            if (latLng != null) {
                if (sb.length() > 0) {
                    sb.append(";");
                }
                sb.append(latLng.getLongitude());
                sb.append(",");
                sb.append(latLng.getLatitude());
            }
        }
        return sb.toString();
    }

    /**
     * Strings starting or ending with a dot, comma or semicolon are rejected as null before any
     * number is parsed.
     */
    public static List<LatLngPoint> parsePointList(String value) {
        if (TextUtils.isEmpty(value) ||
                value.startsWith(".") || value.startsWith(",") || value.startsWith(";") ||
                value.endsWith(".") || value.endsWith(",") || value.endsWith(";")) {
            return null;
        }

        String[] tokens = value.split(",");
        double[] arrays = new double[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            try {
                double val = Double.parseDouble(tokens[i]);

                // X Y: 起始坐标，后续坐标为前一个坐标的偏移值
                if (i < 2) {
                    arrays[i] = val;
                } else {
                    // Later values are offsets in millionths of a degree from the same axis two
                    // places back. For "116.4,39.9,100000,-200000" the third value gives (116.4e6
                    // + 100000) / 1e6 = 116.5 and the fourth gives 39.7. A token that fails to
                    // parse stays 0, and offsets after it build on that 0.
                    arrays[i] = (arrays[i - 2] * 1e6 + val) / 1e6;
                }
            } catch (IndexOutOfBoundsException|NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // lng, lat
        List<LatLngPoint> latLngs = new ArrayList<>();
        // Values pair up as lng then lat, and an odd trailing value is dropped.
        for (int i = 0; i < arrays.length/2; i++) {
            latLngs.add(new LatLngPoint(arrays[i*2 + 1], arrays[i*2]));
        }
        return latLngs;
    }

    /**
     * Reads only the text between the first "((" and the first "))", so "X((116.4 39.9, 116.5
     * 40))" gives two points. Unlike the single-point parsers, it applies no range check.
     */
    public static List<LatLngPoint> parseWktMultiPoints(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        int beginIndex = value.indexOf("((");
        int endIndex = value.indexOf("))");
        if (beginIndex < 0 || endIndex < 0) {
            return null;
        }

        beginIndex += 2;
        // Also catches "))" appearing before "((" or right after it, where there is nothing to
        // parse.
        if (beginIndex >= endIndex) {
            return null;
        }

        String str = value.substring(beginIndex, endIndex);
        if (str.startsWith(".") || str.startsWith(",") || str.startsWith(";") ||
                str.endsWith(".") || str.endsWith(",") || str.endsWith(";")) {
            return null;
        }

        // Points must be separated by a comma plus one space and coordinates by one space; a token
        // missing a coordinate or holding a bad number is skipped.
        String[] tokens = str.split(", ");
        List<LatLngPoint> latLngs = new ArrayList<>();
        for (String token : tokens) {
            try {
                String[] vals = token.split(" ");
                double lng = Double.parseDouble(vals[0]);
                double lat = Double.parseDouble(vals[1]);
                latLngs.add(new LatLngPoint(lat, lng));
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return latLngs;
    }

    /**
     * Each inner list goes through joinPoints and null or empty results are skipped, so [[A, B],
     * [], [C]] gives "A;B|C", with each letter standing for a lng,lat pair.
     */
    public static String joinPointLists(List<List<LatLngPoint>> latLngsList) {
        if (latLngsList == null || latLngsList.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < latLngsList.size(); i++) {
            List<LatLngPoint> latLngs = latLngsList.get(i);
            String points = joinPoints(latLngs);
            if (!TextUtils.isEmpty(points)) {
                if (sb.length() > 0) {
                    sb.append("|");
                }
                sb.append(points);
            }
        }
        return sb.toString();
    }

    /**
     * Tokens after the second are ignored, and values outside |lng| <= 180 and |lat| <= 90, such
     * as "39.9,200", give null.
     */
    public static LatLngPoint parseLngLat(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] tokens = value.split(",");
        try {
            double lng = Double.parseDouble(tokens[0]);
            double lat = Double.parseDouble(tokens[1]);
            // 容错，可能返回的是纬度,经度
            if (Math.abs(lng) <= 180 && Math.abs(lat) <= 90) {
                return new LatLngPoint(lat, lng);
            }
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the first parenthesised group as space-separated lng and lat, so "POINT(116.4 39.9)"
     * gives lat 39.9, lng 116.4. Missing or empty brackets, a bad number or an out-of-range value
     * give null.
     */
    public static LatLngPoint parseWktPoint(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        int beginIndex = value.indexOf("(");
        int endIndex = value.indexOf(")");
        if (beginIndex < 0 || endIndex < 0 || beginIndex + 1 >= endIndex) {
            return null;
        }

        String tokensStr = value.substring(beginIndex + 1, endIndex);
        String[] tokens = tokensStr.split(" ");
        try {
            double lng = Double.parseDouble(tokens[0]);
            double lat = Double.parseDouble(tokens[1]);
            // 容错，可能返回的是纬度,经度
            if (Math.abs(lng) <= 180 && Math.abs(lat) <= 90) {
                return new LatLngPoint(lat, lng);
            }
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            e.printStackTrace();
        }

        return null;
    }

    private LatLngUtils() {
    }
}
