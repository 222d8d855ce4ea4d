/*
 * A longitude/latitude pair stored as a two-element list with longitude first, exposed through the
 * CoordinateContainer interface. Outside this package a Point is created only through fromLngLat.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.FloatRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.utils.CoordinateContainer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Point 坐标类
 *
 */
@Keep
public class Point implements CoordinateContainer<List<Double>>, Serializable {

    private List<Double> coordinates;

    /**
     * The type string is checked for null but not stored, so a Point holds only its coordinates.
     */
    Point(String type, List<Double> coordinates) {
        if (type == null) {
            throw new NullPointerException("Null type");
        } else if (coordinates == null) {
            throw new NullPointerException("Null coordinates");
        } else {
            this.coordinates = coordinates;
        }
    }

    public static Point fromLngLat(@FloatRange(from = -180, to = 180) double longitude,
                                   @FloatRange(from = -90, to = 90) double latitude) {
        // Arrays.asList gives a fixed-size list, so callers of coordinates() can replace values
        // but not add or remove them. The FloatRange bounds are lint hints, and out-of-range
        // values are not rejected here.
        List<Double> list = Arrays.asList(longitude, latitude);
        return new Point("Point", list);
    }

    @Override
    @NonNull
    public List<Double> coordinates() {
        return coordinates;
    }

    public double latitude() {
        // Index 1 is latitude because fromLngLat stores longitude first.
        return coordinates().get(1);
    }

    public double longitude() {
        return coordinates().get(0);
    }

}
