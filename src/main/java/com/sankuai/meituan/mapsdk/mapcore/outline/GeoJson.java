/*
 * Top-level holder of a GeoJSON FeatureCollection: a mutable list of Feature objects that the
 * getter and setter pass through without copying.
 */
package com.sankuai.meituan.mapsdk.mapcore.outline;

import java.util.ArrayList;

/**
 * geo-json数据格式的FeatureCollection类
 *
 * geo-json：
 * {
 *    "type": "FeatureCollection",
 *    "features": [...]
 * }
 */
public class GeoJson {

//  GeoJson中主要的描述信息，最顶层的数据结构
    private ArrayList<Feature> features;

    public ArrayList<Feature> getFeatures() {
        return features;
    }

    public void setFeatures(ArrayList<Feature> features) {
        this.features = features;
    }

}
