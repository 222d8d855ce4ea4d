package com.sankuai.meituan.mapsdk.maps;

import com.sankuai.meituan.mapsdk.core.annotations.MarkerAnnotation;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

/**
 * Keeps the one selected marker of a map: a click selects a marker (the one before is deselected),
 * a click on a polyline or polygon deselects it; the listener hears of both.
 */
public class MarkerSelectHelper {
    public MarkerAnnotation selected;
    public MTMap.OnMarkerSelectChangeListener listener;

    public void setOnMarkerSelectChangeListener(MTMap.OnMarkerSelectChangeListener listener) {
        this.listener = listener;
    }

    /** A new marker, selected from the start when its options say so. */
    public void addMarker(MarkerAnnotation marker, boolean selected) {
        if (selected) {
            select(marker);
        }
    }

    public void select(MarkerAnnotation marker) {
        if (marker == null || marker == selected || !marker.isSelectable()) {
            return;
        }
        deselect();
        selected = marker;
        if (listener != null) {
            listener.onMarkerSelected(new Marker(marker));
        } else {
            marker.onSelected();
        }
    }

    public void deselect() {
        MarkerAnnotation old = selected;
        selected = null;
        if (old != null) {
            if (listener != null) {
                listener.onMarkerDeselected(new Marker(old));
            } else {
                old.onDeselected();
            }
        }
    }

    public void onPolylineClick() {
        deselect();
    }

    public void onPolygonClick() {
        deselect();
    }

    public MarkerAnnotation getSelected() {
        return selected;
    }
}
