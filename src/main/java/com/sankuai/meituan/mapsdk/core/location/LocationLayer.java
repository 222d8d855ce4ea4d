package com.sankuai.meituan.mapsdk.core.location;

import com.sankuai.meituan.mapsdk.core.LayerManager;
import com.sankuai.meituan.mapsdk.core.MapImpl;
import com.sankuai.meituan.mapsdk.core.render.model.Feature;
import com.sankuai.meituan.mapsdk.core.render.model.FeatureType;
import com.sankuai.meituan.mapsdk.core.render.model.GeoJsonSource;
import com.sankuai.meituan.mapsdk.core.render.model.Layer;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MyLocationStyle;

/**
 * The user's location on the map: one point feature drawn by two layers, the accuracy circle under
 * the location icon; the style gives the icon, anchor, circle colours and z-index.
 */
public class LocationLayer {
    public final LayerManager layerManager;
    public final MapImpl map;
    public final GeoJsonSource source;
    public final Feature feature;
    public final Layer accuracyLayer;
    public final Layer iconLayer;
    public LatLng position;
    public boolean removed;
    private boolean showAccuracyCircle = true;

    public LocationLayer(LayerManager layerManager, MapImpl map) {
        this.layerManager = layerManager;
        this.map = map;
        source = new GeoJsonSource(map.getRenderEngine(), null, false);
        accuracyLayer = layerManager.addLayer(null, source);
        iconLayer = layerManager.addLayer(null, source);
        feature = source.createFeature();
    }

    public String getLayerId() {
        return iconLayer.getId();
    }

    public void applyStyle(MyLocationStyle style) {
        if (style == null || removed) {
            return;
        }
        if (style.getMyLocationIcon() != null) {
            iconLayer.setStringProperty(4040, style.getMyLocationIcon().getName());
            map.getAnnotationManager().getBitmapDescriptorManager().replace(source, style.getMyLocationIcon(), null);
        }
        iconLayer.setPaintProperty(4042, new float[]{style.getAnchorU(), style.getAnchorV()});
        accuracyLayer.setIntProperty(5001, style.getRadiusFillColor());
        accuracyLayer.setIntProperty(5002, style.getStrokeColor());
        accuracyLayer.setFloatProperty(5003, style.getStrokeWidth());
        showAccuracyCircle = style.isShowAccuracyCircle();
        accuracyLayer.setVisible(showAccuracyCircle && iconLayer.isVisible());
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null || removed) {
            return;
        }
        this.position = position;
        feature.setPointGeometry(FeatureType.Point, position);
    }

    public void setVisible(boolean visible) {
        iconLayer.setVisible(visible);
        accuracyLayer.setVisible(visible && showAccuracyCircle);
    }

    public void remove() {
        if (removed) {
            return;
        }
        removed = true;
        layerManager.removeLayer(iconLayer);
        layerManager.removeLayer(accuracyLayer);
        layerManager.removeSource(source);
    }
}
