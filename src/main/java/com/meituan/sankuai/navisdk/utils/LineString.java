package com.meituan.sankuai.navisdk.utils;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.tbt.model.Point;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Serializable geometry wrapper. The type is "LineString" whenever it is built through create.
 */
public class LineString implements CoordinateContainer<List<Point>>, Serializable {

    private static final String TYPE = "LineString";

    @NonNull
    private String type;

    @NonNull
    private List<Point> coordinates;

    /**
     * Throws NullPointerException on a null type or null coordinates. The list is stored as
     * passed, so later changes to it show through.
     */
    LineString(@NonNull String type, @NonNull List<Point> coordinates) {
        Objects.requireNonNull(type, "Null type");
        this.type = type;
        Objects.requireNonNull(coordinates, "Null coordinates");
        this.coordinates = coordinates;
    }

    /**
     * Create a {@link LineString} object specifying the coordinates.
     *
     * @param coordinates a single {@link List} of {@link Point}s which make up the LineString
     * @return the {@link LineString} created
     */
    @NonNull
    public static LineString create(@NonNull List<Point> coordinates) {
        return new LineString(TYPE, coordinates);
    }

    @Override
    @NonNull
    public List<Point> coordinates() {
        return coordinates;
    }
    @NonNull
    public String getType() {
        return type;
    }
}
