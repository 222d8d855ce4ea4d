/*
 * Plain mutable holder for a map's initial camera position, zoom mode, marker style, style name,
 * padding and interactive flag; in the shown code it is handed unchanged to the map view's
 * delegate.
 */
package com.meituan.android.mrn.component.map.view.map;

import com.sankuai.meituan.mapsdk.maps.interfaces.ZoomMode;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

public class MRNMapViewOptions {

    private CameraPosition cameraPosition;
    private ZoomMode zoomMode;
    private String markerStyle;
    private String styleName;
    /**
     * Defaults to 0 and object fields default to null until their setters run, so readers must
     * allow for unset values.
     */
    private int padding;
    /**
     * Stays false unless setInteractive(true) is called.
     */
    private boolean interactive;

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public String getMarkerStyle() {
        return markerStyle;
    }

    public String getStyleName() {
        return styleName;
    }

    public ZoomMode getZoomMode() {
        return zoomMode;
    }

    public int getPadding() {
        return padding;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public void setMarkerStyle(String markerStyle) {
        this.markerStyle = markerStyle;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setZoomMode(ZoomMode zoomMode) {
        this.zoomMode = zoomMode;
    }
}
