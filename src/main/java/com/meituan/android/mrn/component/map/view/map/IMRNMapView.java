package com.meituan.android.mrn.component.map.view.map;

/**
 * A map view shown by MRN: its map type and the delegate that connects it to JS.
 */
public interface IMRNMapView {

    int getMapType();

    MRNMapViewDelegate getMapViewDelegate();
}
