package com.sankuai.meituan.mapsdk.maps.model;

/**
 * How bounds that restrict the camera are fitted to the screen's aspect: keep their width (trim top
 * and bottom) or their height (trim the sides).
 */
public enum RestrictBoundsFitMode {
    FIT_WIDTH,
    FIT_HEIGHT
}
