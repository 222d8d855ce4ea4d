package com.sankuai.meituan.mapsdk.maps;

/**
 * The map that a map adapter hands out; callers hold it by this type only.
 */
public abstract class AbsMTMap {
}
