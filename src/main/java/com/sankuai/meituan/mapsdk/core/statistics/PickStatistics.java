/*
 * Lists the string labels that name pick query kinds (point or rect) and the kinds of result a
 * pick can return, from indoor and POI hits to markers, shapes and models.
 */
package com.sankuai.meituan.mapsdk.core.statistics;

public interface PickStatistics {
    String RECT = "rect";
    String POINT = "point";
    String INDOOR = "indoor";
    String POI = "poi";
    String AOI = "aoi";
    String MARKER = "marker";
    String POLYLINE = "polyline";
    String POLYGON = "polygon";
    String CIRCLE = "circle";
    String ARC = "arc";
    String GEODESIC_POLYLINE = "geodesic_polyline";
    String GROUND_OVERLAY = "ground_overlay";
    String OPENGL_MODEL = "opengl_model";
}
