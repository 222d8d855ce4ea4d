package com.sankuai.meituan.mapsdk.core.render.model;

/**
 * The geometry type of a feature that a source hands the render engine.
 */
public enum FeatureType {
    Point,
    Line,
    Polygon,
    MultiPolygon
}
