package com.sankuai.meituan.mapsdk.mapcore.outline;

import java.util.ArrayList;

/**
 * A feature's geometry: its coordinates array, read as polygons by BaseGeo.
 */
public class Geometry extends BaseGeo {

    public Geometry(ArrayList<ArrayList<ArrayList<Double>>> coordinates) {
        super(coordinates);
    }
}
