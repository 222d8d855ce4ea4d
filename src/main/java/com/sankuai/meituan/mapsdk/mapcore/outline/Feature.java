package com.sankuai.meituan.mapsdk.mapcore.outline;

/**
 * geo-json数据格式的Feature类。
 *
 * feature：
 * {
 *   "type": "Feature",
 *   "geometry": {
 *     "type": "Point",
 *     "coordinates": [20.2, 20.5]
 *   },
 *   "properties": {}
 * }
 */
public class Feature {

//    Feature中的几何数据
    private Geometry geometry;

    /**
     * Null until a geometry is set.
     */
    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }
}
