/*
 * Declares a heat map that is also a polygon layer, heat overlay and honeycomb. It adds weighted
 * points, a gradient mapping Float keys to Integer colors, a heat map type, an intensity and a
 * weight. Because it extends IPolygonLayer, fill, stroke and texture setters also apply to it.
 */
package com.sankuai.meituan.mapsdk.core.interfaces;

import com.sankuai.meituan.mapsdk.maps.interfaces.IHeatOverlay;
import com.sankuai.meituan.mapsdk.maps.interfaces.IHoneyComb;
import com.sankuai.meituan.mapsdk.maps.model.HeatOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.WeightedLatLng;

import java.util.List;
import java.util.Map;

public interface IHeatMap extends IPolygonLayer, IHeatOverlay, IHoneyComb {

    public void setHeatPoints(List<WeightedLatLng> list);

    public List<WeightedLatLng> getHeatPoints();

    public void setGradientColors(Map<Float, Integer> map);

    public Map<Float, Integer> getGradientColors();

    public void setHeatMapType(HeatOverlayOptions.HeatMapType type);

    public HeatOverlayOptions.HeatMapType getHeatMapType();

    public void setIntensity(float intensity);

    public void setWeight(float weight);

    public float getWeight();
}
