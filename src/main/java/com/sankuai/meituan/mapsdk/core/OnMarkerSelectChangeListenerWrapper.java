/*
 * Sits between the map's marker selection events and an optional outside listener. On each select
 * or deselect, it first lets the marker's own annotation update its selection state, then forwards
 * the same marker to the delegate. The annotation step runs only when the marker is non-null and
 * its annotation is present and selectable. The delegate is called in every case, even with a null
 * marker.
 */
package com.sankuai.meituan.mapsdk.core;

import com.sankuai.meituan.mapsdk.core.annotations.MarkerAnnotation;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

public class OnMarkerSelectChangeListenerWrapper implements MTMap.OnMarkerSelectChangeListener {
    public MTMap.OnMarkerSelectChangeListener delegate = null;

    @Override
    public void onMarkerDeselected(Marker deselectedMarker) {
        if (deselectedMarker != null) {
            // The cast expects getAnnotation to return a MarkerAnnotation; any other type throws
            // ClassCastException before the delegate is reached.
            MarkerAnnotation markerAnnotation = (MarkerAnnotation)deselectedMarker.getAnnotation();
            if (markerAnnotation != null && markerAnnotation.isSelectable()) {
                markerAnnotation.onDeselected();
            }
        }

        if (this.delegate != null) {
            this.delegate.onMarkerDeselected(deselectedMarker);
        }
    }

    @Override
    public void onMarkerSelected(Marker selectedMarker) {
        if (selectedMarker != null) {
            MarkerAnnotation markerAnnotation = (MarkerAnnotation)selectedMarker.getAnnotation();
            if (markerAnnotation != null && markerAnnotation.isSelectable()) {
                markerAnnotation.onSelected();
            }
        }

        if (this.delegate != null) {
            this.delegate.onMarkerSelected(selectedMarker);
        }
    }

    /**
     * Takes effect on the next event; passing null stops forwarding, while annotation updates
     * still happen.
     */
    public void setListener(MTMap.OnMarkerSelectChangeListener listener) {
        this.delegate = listener;
    }
}
