package com.sankuai.meituan.mapsdk.maps.model;

/**
 * The options a honeycomb overlay is added and updated with (IHoneyComb.setOptions).
 */
public class HoneyCombOverlayOptions {
}
