package com.sankuai.meituan.mapsdk.core.annotations;

/**
 * The info window of a marker, a view over the map: its content is made (by the app's adapter or
 * the default title and snippet) and attached to the map view, placed above the marker, and taken
 * off again.
 */
public interface IInfoWindow {
    void updateContent();

    void attach();

    void updatePosition();

    void detach();
}
