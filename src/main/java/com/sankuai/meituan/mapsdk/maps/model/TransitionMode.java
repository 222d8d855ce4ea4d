package com.sankuai.meituan.mapsdk.maps.model;

/**
 * How an animated camera move travels: the default eased move, or a fly-to that zooms out and back in.
 */
public enum TransitionMode {
    DEFAULT,
    ZOOM_OUT_IN
}
