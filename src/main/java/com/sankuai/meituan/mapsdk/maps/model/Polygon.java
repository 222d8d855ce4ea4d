/*
 * Stands for one polygon on the map. It is built either from options or from the core's IPolygon,
 * and it records whether it has been removed.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import com.sankuai.meituan.mapsdk.maps.interfaces.IPolygon;

public class Polygon {
    private final PolygonOptions options;
    private boolean removed;
    /** The map's own polygon this one stands for, when the map core made it. */
    private IPolygon polygon;

    /**
     * Leaves options null, so getOptions returns null for a polygon made this way.
     */
    public Polygon(IPolygon polygon) {
        this.options = null;
        this.polygon = polygon;
    }

    public IPolygon getPolygon() {
        return polygon;
    }

    /**
     * Leaves the IPolygon null, so remove() only sets the flag.
     */
    public Polygon(PolygonOptions options) {
        this.options = options;
    }

    public PolygonOptions getOptions() {
        return options;
    }

    /**
     * Sets the flag before forwarding, so isRemoved is true even when there is no IPolygon; each
     * call forwards to the IPolygon again.
     */
    public void remove() {
        removed = true;
        if (polygon != null) {
            polygon.remove();
        }
    }

    public boolean isRemoved() {
        return removed;
    }
}
