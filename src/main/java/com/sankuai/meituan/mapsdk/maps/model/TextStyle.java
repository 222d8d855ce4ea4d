package com.sankuai.meituan.mapsdk.maps.model;

/**
 * The text style of an aggregate marker's text (IAggregate); the icon's centre text options extend it.
 */
public class TextStyle {
}
