package com.sankuai.meituan.mapsdk.maps.model;

/**
 * How a source's map tiles are cached; the value is what the render engine is told.
 */
public enum TileCacheType {
    NoCache(0),
    Memory(1),
    Disk(2);

    private final int value;

    TileCacheType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
