package com.sankuai.meituan.mapsdk.core.annotations;

import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

/**
 * An info window the renderer draws as a marker (its icon is the window's picture), offset from the
 * marker it belongs to; its tag is that marker. A click on it goes to the info window listeners.
 */
public class InfoWindowAnnotation extends MarkerAnnotation {
    public int offsetX;
    public int offsetY;

    public InfoWindowAnnotation(AnnotationContext context, MarkerOptions options) {
        super(context, options);
        context.markers.remove(this);
        context.markersById.remove(getId());
        context.infoWindows.add(this);
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void remove() {
        context.infoWindows.remove(this);
        super.remove();
    }
}
